/*
 * Builds the 0x7E 0x44 0x07 0x00 command whose data field joins one record per message: the key's
 * low byte, a text length byte, then the GB2312 text. A null table sends no data.
 */
package com.welbera.keypos;

import com.welbera.keypos.Util.Util;

import java.util.Hashtable;
import java.util.Iterator;

public class SetPromptMessage extends Command {
    public SetPromptMessage(Hashtable<Integer, String> Message) throws Exception {
        this.cla = (byte) 0x7E;
        this.ins = 0x44;
        this.p1 = 0x07;
        this.p2 = 0x00;
        this.sendData = null;
        if (Message != null) {
            byte[] _All = null;
            int _i = 0;
            // Records follow the order in which the Hashtable yields its keys, not a sorted order.
            Iterator<Integer> ita = Message.keySet().iterator();
            while (ita.hasNext()) {
                Integer _key = ita.next();
                String _value = Message.get(_key);
                //长度为1个字节，汉字为两个字节
                byte[] _b = _value.getBytes("GB2312");
                byte[] _key1 = new byte[2 + _b.length];
                _key1[0] = (byte) (_key & 0xFF);
                _key1[1] = Util.getNumLow(_b.length);
                System.arraycopy(_b, 0, _key1, 2, _b.length);
                _All = Util.concat(_All, _key1);
                _i++;
                // 最多20条
                if (_i >= 0x14) {
                    break;
                }
            }
            this.sendData = _All;
        }
        this.le = 0x00;
    }
}
