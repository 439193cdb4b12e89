/*
 * Drives FeliCa card exchanges by sending the two-byte commands 79,1 to 79,4 through the shared
 * Transfer singleton. activate and deactivate send no payload. polling sends the system code,
 * request code and time slot, then splits the reply into FelicaInfo records. transceive wraps a
 * message in a two-byte length and returns the card's reply. Each command method throws
 * SDKException with the terminal result code when that code is not TERMINAL_CMD_RSP_CODE_OK[0].
 */
package com.evretec.command.rf;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.rf.FelicaInfo;
import com.welbera.utils.LengthUtil;

import java.util.ArrayList;
import java.util.List;

public class FelicaCommand extends BaseCommand {
    /**
     * A lazily created single instance; the private constructor leaves getInstance as the only way
     * to obtain one.
     */
    private static FelicaCommand instance = null;

    private FelicaCommand() {
    }

    public static FelicaCommand getInstance() {
        if (instance == null) {
            instance = new FelicaCommand();
        }

        return instance;
    }

    public boolean activate() throws SDKException {
        byte[] cmd = new byte[]{79, 1};
        // Uses timeout 2000, shorter than the 5000 that transceive passes.
        TransferResponse response = Transfer.getInstance().translate(cmd, null, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * Returns an empty list, not null, when the first reply byte is anything other than 2 or 0x84.
     */
    public List<FelicaInfo> polling(byte systemCodeHi, byte systemCodeLo, byte requestCode, byte timeSlot) throws SDKException {
        byte[] cmd = new byte[]{79, 2};
        byte[] data = new byte[]{systemCodeHi, systemCodeLo, requestCode, timeSlot};
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }

        List felicaInfos = new ArrayList();
        byte status = response.getData()[0];
        // The (byte) cast is needed because the int literal 0x84 is 132, which a signed byte can
        // never equal.
        if (status == 2 || status == (byte) 0x84) {
            data = (getLLVARBuffer(response.getData(), 3)).data;
            // Each card record is 20 bytes: 2-byte header, IDm, PMm and response data.
            for (int i = 0; i < data.length / 20; i++) {
                byte[] idm = new byte[8];
                byte[] pMm = new byte[8];
                byte[] responseData = new byte[2];
                FelicaInfo info = new FelicaInfo();

                // For card i the fields start at i*20 + 2, + 10 and + 18; for i = 1 that is 22, 30
                // and 38.
                System.arraycopy(data, (i * 20) + 2, idm, 0, 8);
                info.setIdm(idm);
                System.arraycopy(data, (i * 20) + 10, pMm, 0, 8);
                info.setpMm(pMm);
                System.arraycopy(data, (i * 20) + 18, responseData, 0, 2);
                info.setResponseData(responseData);

                felicaInfos.add(info);
            }
        }

        return felicaInfos;
    }

    public byte[] transceive(byte[] message) throws SDKException {
        byte[] cmd = new byte[]{79, 3};
        byte[] data = null;
        // Two bytes are always reserved for the length, so a null message is sent as a 2-byte
        // payload holding a zero length.
        int i = 2;
        if (message != null) {
            i += message.length;
        }

        data = new byte[i];
        i = 0;
        if (message != null) {
            byte[] ret = LengthUtil.len2LLVAR(message.length);
            data[i++] = ret[0];
            data[i++] = ret[1];
            System.arraycopy(message, 0, data, i, message.length);
        } else {
            data[i++] = 0;
            data[i++] = 0;
        }

        TransferResponse response = Transfer.getInstance().translate(cmd, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        // Returns null when the reply is empty or its first byte is nonzero. Only a zero first
        // byte yields the length-prefixed block that getLLVARBuffer reads with argument 1.
        return response.getData() != null && response.getData().length > 0 ? response.getData()[0] == 0 ? (getLLVARBuffer(response.getData(), 1)).data : null : null;
    }

    public boolean deactivate() throws SDKException {
        byte[] data = null;
        byte[] cmd = new byte[]{79, 4};
        TransferResponse response = Transfer.getInstance().translate(cmd, data, 2000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * True only for a non-null array of at least one byte.
     */
    private boolean hasData(byte[] data) {
        return data != null && data.length > 0;
    }
}
