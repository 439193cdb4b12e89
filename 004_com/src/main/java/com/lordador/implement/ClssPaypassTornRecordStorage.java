/*
 * Keeps torn records in an in-memory list ordered oldest first, and caps its size on add by
 * evicting from the front. clean removes every record whose stored time plus lifetime lies before
 * the supplied current time. It reports each removed record to the listener as a packed TLV
 * outcome, then sends one closing outcome. A record can expire only if it carries tag 0x9F21 (3
 * bytes) and tag 0xDF811C (2 bytes).
 */
package com.lordador.implement;

import android.util.Log;

import com.lordador.clsskernel.ClssPaypassSystemListener;
import com.lordador.clsskernel.ClssPaypassTornCallback;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;
import com.evretec.utils.HexDump;

import java.util.ArrayList;
import java.util.List;

public class ClssPaypassTornRecordStorage extends ClssPaypassTornCallback
{
    /**
     * Index 0 is the oldest record, because add appends at the end and evicts from the front.
     */
    private List<byte[]> tornRecordList = null;
    private String TAG = "PaypassActivity";

    public ClssPaypassTornRecordStorage()
    {
        this.tornRecordList = new ArrayList<byte[]>();
    }

    // 静态工程方法
    private static volatile ClssPaypassTornRecordStorage instance = null;

    public static ClssPaypassTornRecordStorage getInstance()
    {
        synchronized (ClssPaypassTornRecordStorage.class)
        {
            if (instance == null)
            {
                instance = new ClssPaypassTornRecordStorage();
            }
        }
        return instance;
    }

    // 增加一条交易记录，返回false 表示失败
    @Override
    public boolean add(byte[] record, int maxNum)
    {
        // Evicts the oldest records until there is room: with maxNum 3 and three stored, one is
        // removed and the list ends at 3. maxNum must be at least 1; with 0, the loop reaches
        // remove(0) on an empty list and throws IndexOutOfBoundsException.
        while (this.tornRecordList.size() >= maxNum)
        {
            this.tornRecordList.remove(0);
        }
        this.tornRecordList.add(record);
        // This returns true once the record is stored.
        return true;
    }

    // 获取当前存储的交易数量
    @Override
    public int getNum()
    {
        return this.tornRecordList.size();
    }

    // 根据index获取相应的交易，index从0开始
    @Override
    public byte[] read(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getNum()-1.
        return this.tornRecordList.get(index);
    }

    // 删除相应的交易
    @Override
    public void delete(int index)
    {
        // Later records shift down one place, so indices taken before this call are off by one
        // after it.
        this.tornRecordList.remove(index);
    }

    // 清空所有交易
    @Override
    public void clearAll()
    {
        this.tornRecordList.clear();
    }
    /**
     * 判断交易记录是否过期
     * 
     * @param time
     * @param record
     * @return 过期为true，否则为false
     */
    private boolean _expired_check(byte[] time, byte[] record)
    {
        // Without a non-empty record and a 3-byte time, the record counts as not expired.
        if ((record != null) && (record.length > 0) && (time != null) && (time.length == 3))
        {
            Tlv tlv = null;
            TlvUnit time_torn_unit = null;
            TlvUnit life_time_unit = null;
            tlv = new Tlv();
            tlv.parse(record);
            time_torn_unit = tlv.find(0x9f21);
            life_time_unit = tlv.find(0xdf811c);
            if ((time_torn_unit != null) && (life_time_unit != null) && (time_torn_unit.getLen() == 3) && (life_time_unit.getLen() == 2))
            {
                Log.i(TAG, "TIME NOW : " + HexDump.toHexString(time));
                Log.i(TAG, "TIME TORN : " + HexDump.toHexString(time_torn_unit.getValue()));
                Log.i(TAG, "LIFE TIME : " + HexDump.toHexString(life_time_unit.getValue()));
                // Converts hour, minute and second bytes to seconds of day: {10, 5, 30} gives
                // 36000 + 300 + 30 = 36330.
                int time_now = (time[0] * 3600 + time[1] * 60 + time[2]);
                int time_torn = (time_torn_unit.getValue()[0] * 3600 + time_torn_unit.getValue()[1] * 60 + time_torn_unit.getValue()[2]);
                // Adds 256 to a byte read as negative, giving its unsigned value; lifetime bytes
                // {0x01, 0x2C} give 256 * 1 + 44 = 300.
                int high = (0x80 == (life_time_unit.getValue()[0] & 0x80)) ? (256 + life_time_unit.getValue()[0]) : life_time_unit.getValue()[0];
                int low = (0x80 == (life_time_unit.getValue()[1] & 0x80)) ? (256 + life_time_unit.getValue()[1]) : life_time_unit.getValue()[1];
                int lift_time = (256 * high + low);
                Log.i(TAG, "time_now = " + time_now + "\r\ntime_torn = " + time_torn + "\r\nlift_time = " + lift_time + "\r\n");
                // Strictly later only: a record torn at 36000 with lifetime 300 expires at 36301,
                // not at 36300.
                if (time_now > (time_torn + lift_time))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // 把过期的记录清除掉
    public void clean(byte[] time, ClssPaypassSystemListener listener)
    {
        boolean isExpired = false;
        
        int count = 0;
        
        int i = 0;
        // Each pass rescans from the start and removes at most one record, because removal shifts
        // the indices. The loop ends after a pass finds nothing expired.
        do
        {
            isExpired = false;
            count = this.tornRecordList.size();
            if (count > 0)
            {
                for (i = 0; i < count; i++)
                {
                    isExpired = this._expired_check(time, this.tornRecordList.get(i));
                    if (true == isExpired)
                    {
                        break;
                    }
                }
                if (true == isExpired)
                {
                    // With a null listener, the expired record is removed without any outcome.
                    if (null != listener)
                    {
                        Tlv tlv = null;
                        TlvUnit tlvUnit  = null;
                        byte [] outcome_indicator={(byte) 0x40,(byte) 0xF0,(byte) 0xF0,(byte) 0xF0,(byte) 0x10,(byte) 0xF0,(byte) 0xFF,(byte) 0x00};
                        byte [] error_indicator={(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00};
                        byte [] dd =null;
                        tlv = new Tlv();  
                        // The record is wrapped under 0xFF8101, and that packet is nested under
                        // 0xFF8106 beside the 0xDF8129 and 0xDF8115 values.
                        tlvUnit = new TlvUnit(0xff8101, tornRecordList.get(i).length, tornRecordList.get(i));
                        tlv.add(tlvUnit);
                        dd=tlv.packet();
                        tlv = new Tlv();
                        tlvUnit = new TlvUnit(0xDF8129, 8, outcome_indicator);
                        tlv.add(tlvUnit);
                        tlvUnit = new TlvUnit(0xDF8115, 6, error_indicator);
                        tlv.add(tlvUnit);
                        tlvUnit = new TlvUnit(0xff8106, dd.length, dd);
                        tlv.add(tlvUnit);
                        listener.sendOutcome(tlv.packet());
                    }
                    // Removal comes after the outcome, so tornRecordList.get(i) above still sees
                    // this record.
                    this.tornRecordList.remove(i);
                }
            }
        } while (isExpired);
        // Sent once per call, even when nothing expired, and holds only the 0xDF8129 value.
        if (null != listener)
        {
            Tlv tlv = null;
            TlvUnit tlvUnit  = null;
            byte [] outcome_indicator={(byte) 0x40,(byte) 0xF0,(byte) 0xF0,(byte) 0xF0,(byte) 0x10,(byte) 0xF0,(byte) 0xFF,(byte) 0x00};
            byte [] error_indicator={(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00,(byte) 0x00};
            tlv = new Tlv();
            tlvUnit = new TlvUnit(0xDF8129, outcome_indicator.length, outcome_indicator);
            tlv.add(tlvUnit);
            listener.sendOutcome(tlv.packet());
        }
    }
}
