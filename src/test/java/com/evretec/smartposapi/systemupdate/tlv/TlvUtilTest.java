package com.evretec.smartposapi.systemupdate.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.systemupdate.util.BytesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The MTMS TLV packers: a terminal-info reply packed as the server packs it, then read back. */
@RunWith(RobolectricTestRunner.class)
public class TlvUtilTest {

    @Test
    public void mtmsReplyRoundTripsThroughEveryTagKindAndLongLengths() {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        char[] longLine = new char[200];
        Arrays.fill(longLine, 'x');
        List<String> lines = new ArrayList<String>();
        lines.add("3|OEM|1|0|0|5|OEM_20180101|0123456789abcdef|0|0|0|0|1024|0");
        lines.add(new String(longLine));

        Map<String, Pair<Integer, byte[]>> reply = new HashMap<String, Pair<Integer, byte[]>>();
        new TagBinaryValue<byte[]>("9F0F", "00".getBytes()).put(reply);
        new TagHexValue<Integer>("9F41", 300).put(reply);
        new TagStringBCDValue<String>("9F1E", "156").put(reply);
        new TagDoubleBCDValue<Double>("9F01", 156.115).put(reply);
        new TagStringASCValue<String>("9F1C", "apk").put(reply);
        new TagBinaryValue<byte[]>("BF48", TlvUtil.packArray(lines)).put(reply);
        byte[] wire = TlvUtil.encodingTLV(reply);

        String hex = BytesUtil.bcd2str(wire);
        assertTrue(hex, hex.contains("9F4102012C"));     // 300 as hex digits 12c, BCD-packed
        assertTrue(hex, hex.contains("9F1E020156"));     // odd digit count padded in front
        assertTrue(hex, hex.contains("BF48820107"));     // 263 bytes: 0x82 and two length bytes
        assertTrue(hex, hex.contains("8281C878"));       // item 82 of 200 bytes: 0x81 and one length byte

        Map<String, Pair<Integer, byte[]>> read = TlvUtil.decodingTLV(wire);
        assertEquals("00", new String(new TagBinaryValue<byte[]>().setTag("9F0F").getValue(read)));
        assertEquals(300, (int) new TagHexValue<Integer>().setTag("9F41").getValue(read));
        assertEquals("0156", new TagStringBCDValue<String>().setTag("9F1E").getValue(read));
        assertEquals(156.11, new TagDoubleBCDValue<Double>().setTag("9F01").getValue(read), 0.0001);
        assertEquals("apk", new TagStringASCValue<String>().setTag("9F1C").getValue(read));
        assertEquals("", new TagStringASCValue<String>().setTag("9F99").getValue(read));
        Map<String, String> items = new TreeMap<String, String>();
        for (Pair<String, byte[]> p : TlvUtil.unpackArray(new TagBinaryValue<byte[]>().setTag("BF48").getValue(read))) {
            items.put(p.getKey(), new String(p.getValue()));
        }
        assertEquals("{81=" + lines.get(0) + ", 82=" + lines.get(1) + "}", items.toString());

        try {
            TlvUtil.decodingTLV(Arrays.copyOf(wire, wire.length - 1));
            fail("a reply cut short must not decode");
        } catch (RuntimeException e) {
            assertEquals("Invalid tlv length", e.getMessage());
        }
    }

    @Test
    public void anAmountInCentsReadsBackUnchanged() {
        Map<String, Pair<Integer, byte[]>> reply = new HashMap<String, Pair<Integer, byte[]>>();
        new TagDoubleBCDValue<Double>("9F01", 0.29).put(reply);
        assertEquals(0.29, new TagDoubleBCDValue<Double>().setTag("9F01").getValue(reply), 0.0001);
    }

    @Test
    public void aListOfFortyAppsUnpacksInOrder() {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            lines.add("3|APP" + i + "|1");
        }
        List<String> read = new ArrayList<String>();
        for (Pair<String, byte[]> p : TlvUtil.unpackArray(TlvUtil.packArray(lines))) {
            read.add(new String(p.getValue()));
        }
        assertEquals(lines, read);
    }
}
