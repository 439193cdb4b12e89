/*
 * Sends printer commands to the terminal through the shared Transfer singleton and turns the
 * replies into results. Each public method builds a two-byte command that starts with 27 (written
 * 0x1B in setFlag), adds an optional payload and calls translate with a timeout. Most methods
 * throw SDKException carrying the result code whenever that code is not
 * TERMINAL_CMD_RSP_CODE_OK[0]. The status-returning calls pass the first reply byte through
 * toPrintRespCode and fall back to print_Unknow on an empty or null reply, while the ...Byte
 * variants return that byte unmapped. printData and printRaster lay out payloads whose arrays
 * carry two-byte length fields from LengthUtil.len2LLVAR.
 */
package com.evretec.command.printer;

import com.evretec.command.Transfer;
import com.evretec.command.BaseCommand;
import com.evretec.command.TransferResponse;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.smartposapi.printer.PrinterParameter;
import com.welbera.utils.LengthUtil;

public class PrinterCommand extends BaseCommand {
    /**
     * The single shared instance, created on the first getInstance call and returned unchanged on
     * every later call.
     */
    private static PrinterCommand instance = null;

    /**
     * Builds the instance lazily on first use. The class declares no constructor, so the implicit
     * public one can still create other instances directly.
     */
    public static PrinterCommand getInstance() {
        if (instance == null) {
            instance = new PrinterCommand();
        }

        return instance;
    }

    /**
     * Sends command {27, 73} with no payload. It returns true on an OK result code and throws
     * otherwise, so the boolean is never false.
     */
    public boolean init() throws SDKException {
        byte[] data = null;
        byte[] cmdByte = new byte[]{27, 73};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * Asks for status with payload 0x53 and maps the first reply byte. An OK reply with no data
     * gives print_Unknow rather than an error.
     */
    public PrintRespCode getPrintStatus() throws SDKException {
        byte[] cmdByte = new byte[]{27, 71};
        byte[] data = new byte[]{0x53};
        byte[] responseData = null;
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            responseData = response.getData();
            return responseData != null && responseData.length > 0 ? toPrintRespCode(responseData[0]) : PrintRespCode.print_Unknow;
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * Sends the same request as getPrintStatus but returns the raw status byte. An empty or null
     * reply raises COMMUNICATE_ERR_RESULT_NULL instead of mapping to print_Unknow.
     */
    public byte readStatusByte() throws SDKException {
        byte[] cmdByte = new byte[]{27, 71};
        byte[] data = new byte[]{0x53};
        byte[] responseData = null;
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            responseData = response.getData();
            if (responseData != null && responseData.length > 0) {
                return responseData[0];
            } else {
                throw new SDKException(SDKException.COMMUNICATE_ERR_RESULT_NULL[0]);
            }
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * Sends type and value as two payload bytes under command {27, 70}. setParameterBytes sends
     * the same two bytes under {27, 81} instead.
     */
    public boolean setParameterRaw(byte type, byte value) throws SDKException {
        byte[] cmdByte = new byte[]{27, 70};
        byte[] data = new byte[]{type, value};

        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * Sends a single flag byte. It returns true or throws, never false.
     */
    public boolean setFlag(byte flag) throws SDKException {
        byte[] cmdByte = new byte[]{0x1B, 0x53};
        byte[] data = new byte[]{flag};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * The payload is fontName, fontAttr and fontSize, then a two-byte length and ptData, then
     * hzData, then a two-byte length and zmData. hzData and zmData are both required: if either is
     * null, SDK_CMD_ERROR_PARAM is raised before anything is sent.
     */
    public PrintRespCode printData(byte fontName, byte fontAttr, byte fontSize, byte[] ptData, byte[] hzData, byte[] zmData) throws SDKException {
        byte[] cmdByte = new byte[]{27, 80};
        byte[] data = null;
        if (hzData != null && zmData != null) {
            int i;
            if (ptData != null) {
                // The size is the three font bytes, the two two-byte length fields and the three
                // arrays. With ptData of 10 bytes, hzData of 5 and zmData of 3, it is 3 + 10 + 5 +
                // 3 + 4 = 25.
                i = 3 + ptData.length + hzData.length + zmData.length + 4;
            } else {
                // Without ptData its length field is still sent, so the 4 extra bytes stay. hzData
                // of 5 and zmData of 3 give 3 + 5 + 3 + 4 = 15.
                i = 3 + hzData.length + zmData.length + 4;
            }

            data = new byte[i];
            // i changes role here, from the array size to the write cursor.
            i = 0;
            data[i++] = fontName;
            data[i++] = fontAttr;
            data[i++] = fontSize;
            byte[] ret;
            if (ptData != null) {
                // Only the first two bytes of the len2LLVAR result are copied, which matches the
                // two bytes reserved in the size.
                ret = LengthUtil.len2LLVAR(ptData.length);
                data[i++] = ret[0];
                data[i++] = ret[1];
                System.arraycopy(ptData, 0, data, i, ptData.length);
                i += ptData.length;
            } else {
                // A null ptData is sent as a zero length with no body, so hzData and zmData keep
                // the same relative layout.
                data[i++] = 0;
                data[i++] = 0;
            }

            // hzData is copied with no length field of its own.
            System.arraycopy(hzData, 0, data, i, hzData.length);
            i += hzData.length;
            ret = LengthUtil.len2LLVAR(zmData.length);
            data[i++] = ret[0];
            data[i++] = ret[1];
            System.arraycopy(zmData, 0, data, i, zmData.length);
            // The timeout argument here is 10000, while the other printer commands pass 5000, or
            // 7000 for the queryStatus pair.
            TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 10000, 0);
            if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
                data = response.getData();
                // An OK transfer can still report a printer problem, because the first reply byte
                // goes through toPrintRespCode; for example, 0x08 becomes Printer_PaperLack.
                return data != null && data.length > 0 ? toPrintRespCode(data[0]) : PrintRespCode.print_Unknow;
            } else {
                throw new SDKException(response.getResultCode());
            }
        } else {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
    }

    /**
     * Sends parameterType and parameterNumber cast to bytes, which keeps only their low 8 bits.
     * The command bytes are the same as in setParameterBytes.
     */
    public boolean setParameter(PrinterParameter printerParameter) throws SDKException {
        byte[] cmdByte = new byte[]{27, 81};
        byte[] data = new byte[]{(byte) printerParameter.parameterType, (byte) printerParameter.parameterNumber};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        } else {
            return true;
        }
    }

    /**
     * Sends only parameterType and writes the first reply byte back into
     * printerParameter.parameterNumber, so the argument serves as both input and output. With an
     * empty reply, parameterNumber keeps its old value.
     */
    public void readParameter(PrinterParameter printerParameter) throws SDKException {
        byte[] cmdByte = new byte[]{27, 82};
        byte[] data = new byte[]{(byte) printerParameter.parameterType};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        } else {
            if (response.getData().length > 0) {
                printerParameter.parameterNumber = response.getData()[0];
            }

        }
    }

    /**
     * Sends one option byte under command {27, 84}. It returns true or throws.
     */
    public boolean setOption(byte option) throws SDKException {
        byte[] cmdByte = new byte[]{27, 84};
        byte[] data = new byte[]{option};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        }
        return true;
    }

    /**
     * The payload is width, dataPatternType, code[0], code[1] and mediaType, then a two-byte
     * length and ptData when ptData is present. code must hold at least two elements, and each int
     * cast keeps only its low 8 bits, so a width of 384 is sent as 0x80.
     */
    public PrintRespCode printRaster(int width, int dataPatternType, byte[] code, int mediaType, byte[] ptData) throws SDKException {
        byte[] data = null;
        byte[] cmdByte = null;
        if (ptData != null) {
            // The size is 5 header bytes, 2 length bytes and the raster bytes, so 100 bytes of
            // ptData give 107. Without ptData only the five header bytes are sent.
            data = new byte[5 + ptData.length + 2];
        } else {
            data = new byte[5];
        }

        int i = 0;
        data[i++] = (byte) width;
        data[i++] = (byte) dataPatternType;
        data[i++] = code[0];
        data[i++] = code[1];
        data[i++] = (byte) mediaType;
        if (ptData != null) {
            byte[] ret = new byte[2];
            ret = LengthUtil.len2LLVAR(ptData.length);
            data[i++] = ret[0];
            data[i++] = ret[1];
            System.arraycopy(ptData, 0, data, i, ptData.length);
        }

        cmdByte = new byte[]{27, 87};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getResultCode())) {
            // data is reused to hold the reply. An empty or null reply yields print_Unknow.
            return (data = response.getData()) != null && data.length > 0 ? this.toPrintRespCode(data[0]) : PrintRespCode.print_Unknow;
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    public boolean setParameterBytes(byte type, byte value) throws SDKException {
        byte[] cmdByte = new byte[]{27, 81};
        byte[] data = new byte[]{type, value};
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 5000, 0);
        if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            throw new SDKException(response.getResultCode());
        } else {
            return true;
        }
    }

    /**
     * Sends {27, 85} with no payload and timeout 7000, and maps the first reply byte the same way
     * getPrintStatus does.
     */
    public PrintRespCode queryStatus() throws SDKException {
        byte[] cmdByte = new byte[]{27, 85};
        byte[] data = null;
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 7000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            data = response.getData();
            return data != null && data.length > 0 ? toPrintRespCode(data[0]) : PrintRespCode.print_Unknow;
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    /**
     * Sends the same request as queryStatus but returns the first reply byte without mapping it.
     */
    public byte queryStatusByte() throws SDKException {
        byte[] cmdByte = new byte[]{27, 85};
        byte[] data = null;
        TransferResponse response = Transfer.getInstance().translate(cmdByte, data, 7000, 0);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getResultCode())) {
            data = response.getData();
            return data[0];
        } else {
            throw new SDKException(response.getResultCode());
        }
    }

    // Maps the printer status bits to a result code; the first set bit wins.
    private PrintRespCode toPrintRespCode(byte value) {
        PrintRespCode result = PrintRespCode.print_Unknow;
        // Masking with 255 makes this true only for a zero byte, and zero means success, so no bit
        // below needs checking.
        if ((value & 255) == 0) {
            result = PrintRespCode.Print_Success;
        } else if ((value & 8) == 8) {
            result = PrintRespCode.Printer_PaperLack;
        } else if ((value & 16) == 16) {
            result = PrintRespCode.Printer_PaperTypeError;
        } else if ((value & 32) == 32) {
            result = PrintRespCode.Printre_TooHot;
        } else if ((value & 64) == 64) {
            result = PrintRespCode.Printer_Busy;
        } else if ((value & 128) == 128) {
            // This also works on the signed byte: -128 has bit 128 set and lands here.
            result = PrintRespCode.Printer_Vol_TooLow;
        }

        // Values with only bits 1, 2 or 4 set, such as 0x05, match no branch and stay
        // print_Unknow.
        return result;
    }
}
