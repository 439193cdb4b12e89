/*
 * Wraps single NFC tag commands. Each method builds a frame whose first byte is an opcode, passes
 * it to NfcDriver's nfcComm with a first argument of 1, and turns the reply into an NtagInfo. All
 * methods share one result scheme: a non-zero driver code gives tag 0x0d with that code as the
 * only data byte, an SDKException gives tag 0x0c with no data, and otherwise the tag comes from
 * the reply bytes. compatibilityWrite is the only method that makes two exchanges. It sends the
 * caller's data only after the first reply's byte is 0x0a.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.exception.SDKException;

public class NtagManager {

    private static NtagManager intance=null;
    /**
     * Creates the instance on the first call and returns that same object on every later call; no
     * per-call state is kept in fields.
     */
    public static NtagManager getIntance(){
        if(intance==null)
            intance=new NtagManager();

        return intance;
    }

    public NtagInfo read(byte addr){
        // For example, addr 0x04 gives the two-byte frame {0x30, 0x04}.
        byte[] cmd={0x30,addr};
        NtagInfo ntagInfo=new NtagInfo();
        NfcCommInfo ntagCommInfo;
        try {
            ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, cmd);

            if(ntagCommInfo.getCode()==0)
            {
                byte[] Payload=ntagCommInfo.getData();
                if(Payload.length>1)//payload has more than 1 bytes data,so treat it as Success
                {
                    ntagInfo.setTag((byte)0x0a);
                    ntagInfo.setData(Payload);
                }
                else
                {
                    // A one-byte reply is passed through as the tag and data stays unset, so
                    // callers must check the tag to tell this case from a data reply.
                    ntagInfo.setTag(Payload[0]);
                }
            }
            else
            {
                ntagInfo.setTag((byte)(0x0d));
                ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
            }

        } catch (SDKException e) {
            e.printStackTrace();
            ntagInfo.setTag((byte)0x0c);
        }
        return ntagInfo;
    }

    public NtagInfo fastRead(byte addrStart,byte addrEnd){
        // The frame carries the start page and then the end page; the reply is handled exactly as
        // in read.
        byte[] cmd={0x3A,addrStart,addrEnd};
        NtagInfo ntagInfo=new NtagInfo();
        NfcCommInfo ntagCommInfo;
        try {
            ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, cmd);

            if(ntagCommInfo.getCode()==0)
            {
                byte[] Payload=ntagCommInfo.getData();
                if(Payload.length>1)//payload has more than 1 bytes data,so treat it as Success
                {
                    ntagInfo.setTag((byte)0x0a);
                    ntagInfo.setData(Payload);
                }
                else
                {
                    ntagInfo.setTag(Payload[0]);
                }
            }
            else
            {
                ntagInfo.setTag((byte)0x0d);
                ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
            }

        } catch (SDKException e) {
            e.printStackTrace();
            ntagInfo.setTag((byte)0x0c);
        }
        return ntagInfo;
    }

    public NtagInfo write(byte addr,byte[] data){
        int dataLen=(data==null)?0:data.length;
        // The frame is two header bytes plus the data. Null data gives just {0xA2, addr}, and four
        // data bytes give a six-byte frame.
        byte[] cmd=new byte[2+dataLen];

        int pos=0;
        cmd[pos++]=(byte) 0xA2;
        cmd[pos++]=addr;
        if(data!=null)
            System.arraycopy(data,0,cmd,pos,dataLen);

        NtagInfo ntagInfo=new NtagInfo();
        NfcCommInfo ntagCommInfo;
        try {
            ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, cmd);
            if(ntagCommInfo.getCode()==0)
            {
                // Unlike read, a successful reply is reduced to its first byte as the tag, and no
                // data is kept.
                ntagInfo.setTag(ntagCommInfo.getData()[0]);
            }
            else
            {
                ntagInfo.setTag((byte)0x0d);
                ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
            }
        } catch (SDKException e) {

            e.printStackTrace();
            ntagInfo.setTag((byte)0x0c);
        }
        return ntagInfo;
    }

    //compatibility write
    public NtagInfo compatibilityWrite(byte addr,byte[] data){

        // The first exchange carries only the opcode and the address; the data goes out in a
        // separate exchange.
        byte[] cmd1={(byte) 0xA0,addr};

        NtagInfo ntagInfo=new NtagInfo();
        NfcCommInfo ntagCommInfo;
        try {
            ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, cmd1);
            if(ntagCommInfo.getCode()==0)
            {
                byte cmd1State=ntagCommInfo.getData()[0];
                if(cmd1State==0x0a)
                {
                    //second part: send the caller's data as is
                    ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, data);

                    if(ntagCommInfo.getCode()==0)
                    {
                        ntagInfo.setTag(ntagCommInfo.getData()[0]);
                    }
                    else
                    {
                        // Tag 0x0e, not 0x0d, marks a driver failure on the second exchange, so
                        // callers can tell which step failed.
                        ntagInfo.setTag((byte)0x0e);
                        ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
                    }
                }
                else
                {
                    // Any first reply other than 0x0a ends the call with that byte as the tag, and
                    // the data is never sent.
                    ntagInfo.setTag(cmd1State);
                }
            }
            else
            {
                ntagInfo.setTag((byte)0x0d);
                ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
            }
        } catch (SDKException e) {
            e.printStackTrace();
            ntagInfo.setTag((byte)0x0c);
        }
        return ntagInfo;
    }

    public NtagInfo pwdAuth(byte[] data){
        int dataLen=(data==null)?0:data.length;
        // The frame is 0x1B followed by the caller's bytes; null data sends the opcode alone.
        byte[] cmd=new byte[1+dataLen];

        int pos=0;
        cmd[pos++]=(byte) 0x1B;//1BH PWD_AUTH
        if(data!=null)
            System.arraycopy(data,0,cmd,pos,dataLen);

        NtagInfo ntagInfo=new NtagInfo();
        NfcCommInfo ntagCommInfo;
        try {
            ntagCommInfo=NfcDriver.getInstance().nfcComm((byte) 1, cmd);
            if(ntagCommInfo.getCode()==0)
            {
                byte[] result=ntagCommInfo.getData();
                // A reply of exactly two bytes is tagged 0x0a, and any other length takes its
                // first byte as the tag; both cases keep the whole reply as data.
                if(result.length==2)
                {
                    ntagInfo.setTag((byte)0x0a);
                    ntagInfo.setData(result);
                }
                else
                {
                    ntagInfo.setTag(result[0]);
                    ntagInfo.setData(result);
                }
            }
            else
            {
                ntagInfo.setTag((byte)0x0d);
                ntagInfo.setData(new byte[]{ntagCommInfo.getCode()});
            }
        } catch (SDKException e) {
            e.printStackTrace();
            ntagInfo.setTag((byte)0x0c);
        }
        return ntagInfo;
    }

}
