/*
 * Sends fixed two-byte commands to a terminal through the shared CommandOldTransfer instance and
 * turns each reply into a return value or an SDKException. Every method builds a command array
 * whose first byte is 0x0E and whose second byte selects the operation, then passes it to
 * transceive with optional data bytes and two numeric arguments. The option setters take no data,
 * compare response.getCode() with the first entry of SDKException.TERMINAL_CMD_RSP_CODE_OK, and
 * return true or throw. getSetting, setSetting and getStatus instead compare response.getRspCode()
 * and send zero, two or three caller bytes. Callers reach every method through getInstance, which
 * keeps one shared object.
 */
package com.evretec.command.control;

import com.evretec.command.AbsCommand;
import com.evretec.command.CommandOldTransfer;
import com.evretec.command.CommandResponse;
import com.evretec.exception.SDKException;

public class ControlCommands extends AbsCommand {
    /**
     * Holds the single shared object; it stays null until getInstance is first called.
     */
    private static ControlCommands instance = null;

    /**
     * Creates the object lazily on the first call; every later call returns the stored object.
     */
    public static ControlCommands getInstance() {
        if (instance == null) {
            instance = new ControlCommands();
        }
        return instance;
    }

    /**
     * Success is judged by the K21 response code "00"; otherwise the terminal's response code goes into the
     * exception, so this never returns false.
     */
    public boolean setOption1() throws SDKException {
        // The second byte 0x01 is this method's selector, and null is passed as data because the
        // command carries no parameters.
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x01};
        // 5000 and 6 are handed to transceive unchanged; every option setter in this class passes
        // these same two values.
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Same flow as setOption1 with selector byte 0x02; a non-OK code is thrown as an SDKException
     * carrying response.getRspCode().
     */
    public boolean setOption2() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x02};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Same flow with selector 0x03.
     */
    public boolean setOption3() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x03};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Same flow with selector 0x04.
     */
    public boolean setOption4() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x04};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends exactly the same selector 0x02, data and arguments as setOption2, so the terminal
     * receives an identical request from either method.
     */
    public boolean setOption2Variant() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x02};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends the same request as setOption3, selector 0x03.
     */
    public boolean setOption3Variant() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x03};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends the same request as setOption4, selector 0x04.
     */
    public boolean setOption4Variant() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x04};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * From here the method number equals the selector in decimal: 0x11 is 17, 0x12 is 18, and the
     * run ends at 0x1a for setOption26.
     */
    public boolean setOption17() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x11};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption18() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x12};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption19() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x13};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption20() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x14};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption21() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x15};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption22() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x16};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption23() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x17};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption24() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x18};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption25() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x19};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    public boolean setOption26() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x1a};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 6);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getCode())) {
            return true;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends selector 0x21 with the two caller bytes as data in the order given; for example
     * getSetting(0x01, 0x02) sends data {0x01, 0x02}. On an OK code the reply's data array is
     * returned as received.
     */
    public byte[] getSetting(byte param1, byte param2) throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x21};
        byte[] data = new byte[]{param1, param2};
        // This group passes 3 where the option setters pass 6, and it checks getRspCode rather
        // than getCode against the OK value.
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, data, 5000, 3);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return response.getData();
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends selector 0x22 with three data bytes. The method returns normally only on an OK code,
     * so a caller can detect failure solely through the exception.
     */
    public void setSetting(byte param1, byte param2, byte param3) throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x22};
        byte[] data = new byte[]{param1, param2, param3};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, data, 5000, 3);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return;
        } else
            throw new SDKException(response.getRspCode());
    }

    /**
     * Sends selector 0x23 with no data; on an OK code it returns whatever data bytes the reply
     * carries, otherwise it throws with the reply's response code.
     */
    public byte[] getStatus() throws SDKException {
        byte[] cmd = new byte[]{(byte) 0x0E, (byte) 0x23};
        CommandResponse response = CommandOldTransfer.getInstance().transceive(cmd, null, 5000, 3);
        if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRspCode())) {
            return response.getData();
        } else
            throw new SDKException(response.getRspCode());
    }
}
