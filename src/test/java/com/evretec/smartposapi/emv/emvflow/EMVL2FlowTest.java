package com.evretec.smartposapi.emv.emvflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.evretec.host.HostStandIns;
import com.evretec.smartposapi.emv.emvl2.EMVL2Callback;
import com.evretec.smartposapi.emv.emvl2.PBOCData;
import com.evretec.utils.StringUtil;
import com.lordador.PlayedClssKernel;
import com.lordador.clsskernel.ClssKernelResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 003 emvflow.EMVL2 over the Android-side EmvL2: a contactless transaction and the AID/RID operations. */
@RunWith(RobolectricTestRunner.class)
public class EMVL2FlowTest {

    static final String AID_TLV = "9F0608A000000333010101DF0101009F09020030DF1105D84000A800DF1205D84004F800"
            + "DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF180101";

    @After
    public void tearDown() {
        PlayedClssKernel.uninstall();
    }

    /** Contactless card in the field, none inserted; the random data comes from the K21's PED. */
    static HostStandIns cardInField(Application app) {
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x00});
        host.k21.queueReply(new byte[]{(byte) 0xD1, 0x0A}, "00", new byte[]{0x04, 0x01, 0x00, 0x04, 1, 2, 3, 4});
        host.k21.queueReply(new byte[]{0x1A, 0x2A}, "00", StringUtil.hexStr2Bytes("0016" + "00112233445566778899AABBCCDDEEFF"));
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x05}, "00", StringUtil.hexStr2Bytes("00046F009000"));
        return host;
    }

    @Test
    public void contactlessTransactionConfirmsPanThenReportsOnlineResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = cardInField(app);
        PlayedClssKernel kernel = PlayedClssKernel.install();
        kernel.activeOutcome = new ClssKernelResult(3, 0, 0);
        kernel.kernelData.put(0x5A, StringUtil.hexStr2Bytes("5A084761739001010119"));
        final EMVL2 emv = EMVL2.getInstance();
        assertEquals(0, emv.init(app, app.getPackageName()));

        PBOCData data = new PBOCData();
        data.setAmount(1234);
        data.setInputType(4);
        data.setTradeDate("20240102");
        data.setTradeTime("103000");
        final List<String> events = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        emv.beginExecuteProcess(data, new EMVL2Callback() {
            @Override
            public void callback(int event, Bundle bundle) {
                if (event == EMVL2.CALLBACKRESULT_CODE_CARDNO_CHECK) {
                    events.add("pan " + bundle.getString(EMVL2.KEY_CARDNO_CHECK));
                    try {
                        emv.cardNoCheck((byte) 0);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                } else {
                    events.add(event + " " + bundle.getString(EMVL2.KEY_FIRST_RESULT));
                    done.countDown();
                }
            }
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[pan 4761739001010119, 0 DF75010F]", events.toString());
        assertFalse(emv.getProcessState());
        assertEquals(1234L, kernel.preProcessed.getTransAmt());
        assertEquals("00112233445566778899AABBCCDDEEFF", StringUtil.byte2HexStr(kernel.preProcessed.getTransRandData()));
        assertEquals("6F009000", StringUtil.byte2HexStr(kernel.cardAnswer));
        assertEquals("04000500A404000E", host.k21.getReceived(new byte[]{(byte) 0xE1, 0x05}).get(0).getParamsHex());
    }

    @Test
    public void contactTransactionWithInsertedCardRunsTheKernelAndEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(new byte[]{(byte) 0xE1, 0x01}, "00", new byte[]{0x01});
        EMVL2 emv = EMVL2.getInstance();
        assertEquals(0, emv.init(app, app.getPackageName()));
        PBOCData data = new PBOCData();
        data.setInputType(2);
        data.setTradeDate("20240102");
        data.setTradeTime("103000");
        final java.util.concurrent.BlockingQueue<String> events = new java.util.concurrent.LinkedBlockingQueue<String>();
        emv.beginExecuteProcess(data, new EMVL2Callback() {
            @Override
            public void callback(int event, Bundle bundle) {
                events.add(event + " " + bundle.getString(EMVL2.KEY_FIRST_RESULT));
            }
        });

        assertEquals("0 DF750100", events.poll(5, TimeUnit.SECONDS));
        assertFalse(emv.getProcessState());
        assertEquals("00", host.k21.getReceived(new byte[]{(byte) 0xE1, 0x01}).get(0).getParamsHex());
    }

    @Test
    public void aidAndRidOperationsReachTheKernelOrRefuse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        EMVL2 emv = EMVL2.getInstance();
        emv.init(app, app.getPackageName());

        assertTrue(emv.operateAID((byte) 2, AID_TLV));
        assertTrue(emv.operateRID((byte) 1, null));
        assertFalse(emv.operateRID((byte) 3, "9F0605A000000333"));
        try {
            emv.operateAID((byte) 2, "");
            throw new AssertionError("empty AID accepted");
        } catch (com.evretec.exception.SDKException e) {
            assertEquals(com.evretec.exception.SDKException.SDK_CMD_ERROR_PARAM[0], e.getErrCode());
        }
    }
}
