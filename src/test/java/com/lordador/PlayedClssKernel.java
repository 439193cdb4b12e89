package com.lordador;

import com.lordador.callback.Reader;
import com.lordador.clsskernel.ClssKernelApi;
import com.lordador.clsskernel.ClssKernelContext;
import com.lordador.clsskernel.ClssKernelResult;
import com.lordador.clsskernel.ClssTermParam;
import com.lordador.clsskernel.ClssTransHistoryParam;
import com.lordador.clsskernel.ClssTransParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test-side stand-in for the contactless kernel (ClssKernelApi), installed through
 * ClssKernelApi.setInstance: plays the card-facing part of the native kernel that the host lacks.
 * It talks to the card through the Reader the SDK hands it (so the K21 sees the APDUs), keeps the
 * parameters the SDK passed, and answers with the outcome a test sets.
 */
public class PlayedClssKernel extends ClssKernelApi {
    static final byte[] SELECT_PPSE = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E};
    static final byte[] READ_LOG = {0x00, (byte) 0xB2, 0x01, 0x5C, 0x00};

    public ClssKernelResult activeOutcome = new ClssKernelResult(0, 0, 0);
    public ClssKernelResult continueOutcome = new ClssKernelResult(0, 0, 0);
    public final Map<Integer, byte[]> kernelData = new HashMap<Integer, byte[]>();
    public ClssTransParam preProcessed;
    public int onlineResult = -1;
    public byte[] field55;
    public byte[] cardAnswer;

    private static ClssKernelApi original;

    public static PlayedClssKernel install() {
        if (original == null) {
            original = ClssKernelApi.getInstance();
        }
        PlayedClssKernel k = new PlayedClssKernel();
        setInstance(k);
        return k;
    }

    public static void uninstall() {
        if (original != null) {
            setInstance(original);
        }
    }

    @Override
    public ClssKernelContext ClssKernelInit(String aidFile, String capkFile, String crlFile, String cardBlkFile) {
        return new ClssKernelContext();
    }

    @Override
    public ClssKernelResult ClssKernelPreProcess(ClssKernelContext context, ClssTransParam transParam) {
        preProcessed = transParam;
        return new ClssKernelResult(0, 0, 0);
    }

    @Override
    public ClssKernelResult ClssKernelActive(ClssKernelContext context, ClssTermParam termParam, ClssTransParam transParam,
            ClssTransHistoryParam historyParam, Reader reader) {
        reader.active();
        byte[] rsp = new byte[64];
        int n = reader.transmit(SELECT_PPSE, rsp, (byte) 0);
        cardAnswer = n > 0 ? Arrays.copyOf(rsp, n) : null;
        return activeOutcome;
    }

    @Override
    public ClssKernelResult ClssKernelContinue(ClssKernelContext context, int onlineResult, byte[] field55Data, Reader reader) {
        this.onlineResult = onlineResult;
        this.field55 = field55Data;
        return continueOutcome;
    }

    @Override
    public byte[] ClssGetKernelData(ClssKernelContext context, int[] tagList) {
        return tagList.length == 1 ? kernelData.get(tagList[0]) : null;
    }

    @Override
    public byte[][] ClssKernelUnionOfflineLog(Reader reader, int logType) {
        byte[] rsp = new byte[256];
        int n = reader.transmit(READ_LOG, rsp, (byte) 0);
        return n > 2 ? new byte[][]{Arrays.copyOf(rsp, n - 2)} : null;
    }
}
