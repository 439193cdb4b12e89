/*
 * Sends mode and data commands to the terminal through the shared CommandTransfer2 instance, each
 * as a two-byte command whose first byte is 0x0E and whose second byte selects the operation.
 * Callers reach the methods through the single instance that getInstance creates on first use. The
 * mode methods send no parameter block and treat an execute id of 0 as success. queryData,
 * writeData and readData send up to three parameter bytes and instead compare the response code
 * with the first entry of SDKException.TERMINAL_CMD_RSP_CODE_OK. Every failure path throws
 * SDKException carrying the terminal's response code, so no boolean method here ever returns
 * false.
 */
package com.evretec.command.device;

import com.evretec.aidl.command.TransferResult;
import com.evretec.command.BaseCommand;
import com.evretec.command.CommandTransfer2;
import com.evretec.exception.SDKException;

public class ModeCommand extends BaseCommand
{
    /**
     * Holds the single shared instance; it stays null until getInstance runs for the first time.
     */
    private static ModeCommand instance = null;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ModeCommand getInstance()
    {
        if ( instance == null )
        {
            instance = new ModeCommand();
        }
        
        return instance;
    }
    
    /**
     * Sends 0x0E 0x01 with a null parameter block and returns true when the execute id is 0; any
     * other id throws SDKException with the response code instead of returning false.
     */
    public boolean enableMode1 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x01};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        // The mode methods judge success by the execute id, not by the response-code string that
        // queryData, writeData and readData compare.
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Same exchange and success rule as enableMode1, with 0x02 as the second command byte.
     */
    public boolean enableMode2 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x02};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Same exchange and success rule as enableMode1, with 0x03 as the second command byte.
     */
    public boolean enableMode3 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x03};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Same exchange and success rule as enableMode1, with 0x04 as the second command byte.
     */
    public boolean enableMode4 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x04};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Follows the same send-and-check pattern as the enable methods, using the two command bytes
     * built on the next lines.
     */
    public boolean disableMode2 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x02};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean disableMode3 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x03};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean disableMode4 ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x04};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        
        if ( 0 == ret.getExecuteId() )
        {
            return true;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * From here the second command byte is written in decimal: 17 is 0x11, and enableMode18
     * through enableMode26 continue one step at a time up to 26, which is 0x1A.
     */
    public boolean enableMode17 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 17};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode18 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 18};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode19 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 19};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode20 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 20};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode21 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 21};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode22 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 22};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode23 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 23};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode24 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 24};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode25 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 25};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    public boolean enableMode26 ()
        throws SDKException
    {
        byte cmd[] = {0x0E, 26};
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 6);
        if ( 0 == ret.getExecuteId() )
            return true;
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Sends 0x0E 0x21 with the two-byte parameter block [mode_id, key_id]; for example, mode_id
     * 0x01 and key_id 0x05 go out as 01 05. On the OK code it returns the response parameters as
     * received.
     */
    public byte[] queryData (byte mode_id, byte key_id)
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x21};
        byte[] params = new byte[2];
        params[0] = mode_id;
        params[1] = key_id;
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, params, 5000, 3);
        
        // Success here is a string comparison of the response code against
        // TERMINAL_CMD_RSP_CODE_OK[0], unlike the execute-id check used by the mode methods.
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(ret.getRespCode()) )
        {
            return ret.getParams();
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Sends 0x0E 0x22 with three parameter bytes in the order mode_id, key_id, data. It returns
     * nothing on the OK code and throws with the response code otherwise.
     */
    public void writeData (byte mode_id, byte key_id, byte data)
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x22};
        byte[] params = new byte[3];
        params[0] = mode_id;
        params[1] = key_id;
        params[2] = data;
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, params, 5000, 3);
        
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(ret.getRespCode()) )
        {
            return;
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
    
    /**
     * Sends 0x0E 0x23 with no parameter block and hands back the response parameters unchanged
     * when the response code is OK.
     */
    public byte[] readData ()
        throws SDKException
    {
        byte[] cmd = {0x0E, 0x23};
        
        TransferResult ret = CommandTransfer2.getInstance().sendCommand(cmd, null, 5000, 3);
        
        if ( SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(ret.getRespCode()) )
        {
            return ret.getParams();
        }
        else
        {
            throw new SDKException(ret.getRespCode());
        }
    }
}
