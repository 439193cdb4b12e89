package com.lordador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.emv.emvflow.EMVL2;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.smartposapi.emv.emvl2.TwiceAuthorResult;
import com.evretec.smartposapi.emv2.EmvL2;
import com.evretec.utils.StringUtil;
import com.lordador.clssConvert.CapkConvert;
import com.lordador.clssConvert.CapkPacket;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssPaypassSystemListener;
import com.lordador.implement.ClssPaypassTornRecordStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The contactless kernel wrapper (ClssKernel, RfReader, torn-record storage) under EmvL2. */
@RunWith(RobolectricTestRunner.class)
public class ClssKernelTest {

    @After
    public void tearDown() {
        PlayedClssKernel.uninstall();
    }

    private static void cardInField(HostStandIns host) {
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x00});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0x04, 0x01, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(new byte[]{0x1A, 0x2A}, "00", StringUtil.hexStr2Bytes("0002ABCD"));
    }

    @Test
    public void panFallsBackToTrack2AndACancelledConfirmationStopsTheFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        cardInField(host);
        PlayedClssKernel kernel = PlayedClssKernel.install();
        kernel.activeOutcome = new ClssKernelResult(1, 0, 0);
        kernel.kernelData.put(0x57, StringUtil.hexStr2Bytes("570E4761739001010119D22122011143"));
        final EMVL2 emv = EMVL2.getInstance();
        emv.init(app, app.getPackageName());
        PBOCData data = new PBOCData();
        data.setInputType(4);
        data.setTradeDate("20240102");
        data.setTradeTime("103000");
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        // started on the main thread, which is also where the app answers the PAN confirmation
        emv.beginExecuteProcess(data, new EMVL2Callback() {
            @Override
            public void callback(int event, Bundle bundle) {
                events.add(event == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK
                        ? bundle.getString(EMVL2.KEY_CARDNO_CHECK) : bundle.getInt(EMVL2.KEY_FIRST_RESULT_NUMBER) + "");
                if (event == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            try {
                                emv.cardNoCheck((byte) -7);
                            } catch (Exception e) {
                                throw new AssertionError(e);
                            }
                        }
                    });
                }
            }
        });
        for (int i = 0; i < 250 && events.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals("[4761739001010119, 101]", events.toString());
    }

    @Test
    public void contactlessSecondAuthorizationHandsTheHostAnswerToTheKernel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        cardInField(host);
        PlayedClssKernel kernel = PlayedClssKernel.install();
        kernel.continueOutcome = new ClssKernelResult(1, 0, 0);
        EmvL2 emv = EmvL2.getInstance(app, app.getPackageName());
        emv.init();
        EMVL2.getInstance().init(app, app.getPackageName());
        PBOCData data = new PBOCData();
        data.setInputType(4);
        data.setTradeDate("20240102");
        data.setTradeTime("103000");
        final CountDownLatch done = new CountDownLatch(1);
        EMVL2.getInstance().beginExecuteProcess(data, new EMVL2Callback() {
            public void callback(int event, Bundle bundle) { done.countDown(); }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        cardInField(host);

        TwiceAuthorResult result = emv.twiceAuthorization("00", "910A1122334455667788AABB");

        assertEquals("01", result.getStatus());
        assertEquals(0, kernel.onlineResult);
        assertEquals("910A1122334455667788AABB", StringUtil.byte2HexStr(kernel.field55));
    }

    @Test
    public void sm2CapkConvertsAndPacksBackToTheSameTlv() {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        StringBuilder xy = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            xy.append(String.format("%02X", i));
        }
        // RID, index, expiry, hash, SM2 (DF07 04) with SM3 (DF06 07), key XY, parameter flag
        String capk = "9F0605A000000333" + "9F220101" + "DF0503301231" + "DF0304C1C2C3C4" + "DF070104" + "DF060107"
                + "DF0240" + xy + "DF040100";

        assertEquals(capk, StringUtil.byte2HexStr(new CapkPacket(new CapkConvert(capk).getCapk()).packet()));
    }

    @Test
    public void paypassTornRecordsKeepTheNewestAndExpiredOnesAreReported() {
        HostStandIns.installAndInit(RuntimeEnvironment.getApplication());
        ClssPaypassTornRecordStorage store = ClssPaypassTornRecordStorage.getInstance();
        store.clearAll();
        byte[] old = StringUtil.hexStr2Bytes("9F21030A0000DF811C02003C");
        byte[] fresh = StringUtil.hexStr2Bytes("9F21030A1E00DF811C02003C");
        store.add(StringUtil.hexStr2Bytes("5A0101"), 2);
        store.add(old, 2);
        store.add(fresh, 2);
        assertEquals(2, store.getNum());
        final List<String> outcomes = new ArrayList<String>();

        store.clean(new byte[]{0x0A, 0x1E, 0x10}, new ClssPaypassSystemListener() {
            @Override
            public void sendOutcome(byte[] outcome) {
                outcomes.add(StringUtil.byte2HexStr(outcome));
            }
        });

        assertEquals(1, store.getNum());
        assertEquals(StringUtil.byte2HexStr(fresh), StringUtil.byte2HexStr(store.read(0)));
        assertEquals(2, outcomes.size());
        assertTrue(outcomes.get(0).contains("FF8101" + "0C" + StringUtil.byte2HexStr(old)));
    }
}
