/*
 * Keeps an ordered list of TLV units and converts between that list and BER-TLV bytes. parse()
 * decodes a buffer unit by unit through parseOneTlv, which chains getTag, getLen and a
 * bounds-checked value copy, each step returning the offset where the next one starts. packet()
 * goes the other way: a first pass sums tag, length and value sizes to allocate the buffer, and a
 * second pass writes each unit with packetTag, packetLen and packetValue. find() and add() work on
 * the same list that both directions share.
 */
package evretec.middleware.tlv;

import com.welbera.middleware.tlv.TlvGetLenResult;
import com.welbera.middleware.tlv.TlvGetTagResult;
import com.welbera.middleware.tlv.TlvParseOneTlvResult;
import com.welbera.middleware.tlv.TlvUnit;

import java.util.ArrayList;
import java.util.List;

public class Tlv {
    /**
     * Insertion order is kept and is the order packet() writes; duplicate tags are allowed.
     */
    private List<TlvUnit> list = new ArrayList<TlvUnit>();

    final static byte TLV_TAG_HAS_SECOND_BYTE_MASK      = (byte)0x1F;
    final static byte TLV_TAG_HAS_NEXT_BYTE_MASK        = (byte)0x80;
    final static byte TLV_LEN_MUTI_BYTE_MASK            = (byte)0x80;
    
    /**
     * Returns the tag as an int of its raw bytes, high byte first, plus the offset after it; null
     * if the offset is out of range or a multi-byte tag runs past the end. For 9F 1B, 0x9F has its
     * low five bits set, 0x1B lacks bit 0x80 and ends the tag, giving 0x9F1B and offset plus 2.
     */
    private static TlvGetTagResult getTag(byte[] buf, int offset) {
        int tag = 0;
        int next_offset = 0;

        if (offset < 0 || offset >= buf.length) {
            return null;
        }
         
        // low five bits all set: the tag continues in the following bytes
        if ((buf[offset] & TLV_TAG_HAS_SECOND_BYTE_MASK) == TLV_TAG_HAS_SECOND_BYTE_MASK) {
            tag = buf[offset]&0xFF;
            int i = offset + 1;
            // Bytes with the high bit set continue the tag; the first byte without it is the last
            // one.
            while (i < buf.length && (buf[i] & TLV_TAG_HAS_NEXT_BYTE_MASK) == TLV_TAG_HAS_NEXT_BYTE_MASK) {
                tag <<= 8;
                tag |= buf[i]&0xFF;
                i++;
            }
            if (i >= buf.length) {
                return null;
            }
            tag <<= 8;
            tag |= buf[i]&0xFF;
            next_offset = i + 1;
        } else {
            tag = buf[offset]&0xFF;
            next_offset = offset + 1;
        }
      
        TlvGetTagResult result = new TlvGetTagResult(tag, next_offset);
        
        return result;
    }
    
    /**
     * Splits a run of bare tags, with no lengths or values, into a list of tags, from offset zero.
     */
    public static List<Integer> getAllTag(byte[] buf) {
        List<Integer> tagList = new ArrayList<Integer>();
        TlvGetTagResult tagResult = new TlvGetTagResult(0,0);
        while (tagResult.nextOffset < buf.length) {
            tagResult = getTag(buf, tagResult.nextOffset);
            if (tagResult == null) {
                break;
            }
            tagList.add(tagResult.tag);
        }
        return tagList;
    }
    
    /**
     * Short form uses the byte itself as the length; long form builds the value big-endian from
     * the following bytes, so 82 01 2C gives 300 and moves the offset by three.
     */
    private TlvGetLenResult getLen(byte[] buf, int offset) {
        
        int len = 0;
        int next_offset = 0;

        if (offset < 0 || offset >= buf.length) {
            return null;
        }
        
        // long form: the low seven bits give the number of length bytes
        if ((buf[offset] & TLV_LEN_MUTI_BYTE_MASK) != 0) {
            int lenLen = buf[offset] & (~TLV_LEN_MUTI_BYTE_MASK);
            // Rejects a length field that claims more bytes than remain in the buffer.
            if (lenLen > buf.length - offset - 1) {
                return null;
            }
            for (int i = 0; (i < lenLen && i < 4); i++) {
                len <<= 8;
                len |= buf[offset + 1 + i] & 0xFF;
            }
            
            next_offset = offset + lenLen + 1;
        } else {
            len = buf[offset] & 0xFF;
            next_offset = offset + 1;
        }
        
        TlvGetLenResult result = new TlvGetLenResult(len, next_offset);
        return result;

    }

    
    /**
     * Emits only the significant bytes of the tag, most significant first; 0x9F1B yields 9F 1B.
     */
    private byte[] tagToBytes(int tag) {
        
        int len;
        if ((tag & 0xFF000000) != 0) {
            len = 4;
        } else if ((tag & 0x00FF0000) != 0) {
            len = 3;
        } else if ((tag & 0x0000FF00) != 0) {
            len = 2;
        } else {
            len = 1;
        }
        
        byte[] result = new byte[len];
 
        for (int i = 0; i < len; i++) {
            result[len - i - 1] = (byte)((tag >> (i*8))&0xFF);
        }
        
        return result;
    }

    /**
     * Same encoding as packetLen below 0x1000000; returns null for negative lengths and for
     * anything from 0x1000000 up.
     */
    private byte[] lenToBytes(int len) {
        byte[] result = null;
 
        if (len < 0) {
            return null;
        }
        
        if (len < 128) {
            result = new byte[1];
            result[0] = (byte)(len&0x7F);
        } else if (len < 256) {
            result = new byte[2];
            result[0] = (byte)0x81;
            result[1] = (byte)(len&0xFF);          
        } else if (len < 0x10000) {
            result = new byte[3];
            result[0] = (byte)0x82;
            result[1] = (byte)((len>>8)&0xFF);
            result[2] = (byte)(len&0xFF);            
        } else if (len < 0x1000000) {
            result = new byte[4];
            result[0] = (byte)0x83;
            result[1] = (byte)((len>>16)&0xFF);     
            result[2] = (byte)((len>>8)&0xFF); 
            result[3] = (byte)(len&0xFF);            
         } 
        
        return result;
    }
    
    /**
     * Returns the unit and the offset just past its value, or null when the tag or length is
     * malformed or the value would run past the buffer; the value is copied out of srcData.
     */
    public TlvParseOneTlvResult parseOneTlv(byte[] srcData, int offset) {
        int offsetCnt = offset;
        TlvGetTagResult tagResult;
        
        tagResult = getTag(srcData, offsetCnt);
        if (tagResult == null) {
            return null;
        }
        
        offsetCnt = tagResult.nextOffset;
        TlvGetLenResult lenResult;
        
        lenResult = getLen(srcData, offsetCnt);
        if (lenResult == null) {
            return null;
        }
        offsetCnt = lenResult.nextOffset;
        
        // Comparing with the remaining byte count, rather than adding len to the offset, keeps a
        // huge length from overflowing the sum.
        if (lenResult.len < 0 || lenResult.len > srcData.length - offsetCnt) {
            return null;
        }
       
        byte [] value = new byte[lenResult.len];
        
        for (int i = 0; i < lenResult.len; i++) {
            value[i] = srcData[offsetCnt+i];
        }
        offsetCnt += lenResult.len;
       
        TlvUnit tlvUnit = new TlvUnit(tagResult.tag, lenResult.len,value);
        
        TlvParseOneTlvResult result = new TlvParseOneTlvResult(tlvUnit, offsetCnt);
        
        return result;

    }
    
    
    /**
     * Clears earlier units first, so a second parse replaces rather than appends; it stops
     * silently at the first unit that fails to decode, keeping those before it, and returns 0 in
     * every case.
     */
    public int parse(byte[] srcData) {
        int offset = 0;
        list.clear();
        
        while (offset < srcData.length) {
            TlvParseOneTlvResult result = parseOneTlv(srcData, offset);
            if (result == null) {
                break;
            }
            list.add(result.tlvUnit);
            offset = result.nextOffset;
        }
               
        return 0;       
    }
    
    
    /**
     * Linear scan that returns the first unit with the tag, so when a tag occurs twice only its
     * earliest unit is found; null if absent.
     */
    public TlvUnit find(int tag) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTag() == tag) {
                return list.get(i);
            }
        }
        
        return null;
    }
    
    public int add(TlvUnit tlv) {
        list.add(tlv);
        return 0;
    }
    
    /**
     * Counts bytes from the highest non-zero one down; 0x9F1B first matches the 0x0000FF00 mask at
     * index 2, giving 4 - 2 = 2.
     */
    private int getTagSize(int tag) {
        int []mask =  {0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF};
        int i=0;
        for (i = 0; i < mask.length; i++) {
            if ((mask[i]&tag) != 0) {
                break;
            }
        }
        return mask.length - i;
    }
    
    /**
     * For lengths below 0x1000000 this matches the bytes packetLen writes: one byte below 128,
     * otherwise a 0x81, 0x82 or 0x83 prefix plus one, two or three bytes.
     */
    private int getLenSize(int len) {
        if (len < 0) {
            return -1;
        } else if (len < 128) {
            return 1;
        } else if (len < 0x100) {
            return 2;
        } else if (len < 0x10000) {
            return 3;
        } else if (len < 0x1000000) {
            return 4;
        }
        
        return 4;
    }
    
    /**
     * Writes the tag big-endian in getTagSize bytes and returns the next position, or -1 if the
     * buffer is too short.
     */
    private int packetTag(int tag, byte[] buf, int pos) {
        int size = getTagSize(tag);
        
        if (buf.length < pos + size) {
            return -1;
        }
        
        for (int i = 0; i < size; i++) {
            buf[pos + i] = (byte) ((tag >> ((size - i - 1) * 8)) & 0xFF);
        }
        
        return pos + size;
    }

    
    /**
     * For example, len 200 is written as 81 C8 and the returned position is pos plus 2.
     */
    private int packetLen(int len, byte[] buf, int pos) {
        int size = getLenSize(len);
        if (size < 0) {
            return -1;
        }

        if (buf.length < pos + size) {
            return -1;
        }
        
        if (len < 128) {
            buf[pos] = (byte)(len&0x7F);
            return pos + 1;
        } else if (len < 0x100) {      
            buf[pos] = (byte)0x81;
            buf[pos + 1] = (byte)(len&0xFF);
            return pos + 2;
        } else if (len < 0x10000) {      
            buf[pos] = (byte)0x82;
            buf[pos + 1] = (byte)((len>>8)&0xFF);
            buf[pos + 2] = (byte)(len&0xFF); 
            return pos + 3;
        } else if (len < 0x1000000) {                
            buf[pos] = (byte)0x83;
            buf[pos + 1] = (byte)((len>>16)&0xFF);
            buf[pos + 2] = (byte)((len>>8)&0xFF); 
            buf[pos + 3] = (byte)(len&0xFF);      
            return pos + 4;
        } else{
            buf[pos] = (byte)0x84;
            buf[pos + 1] = (byte)((len>>24)&0xFF);
            buf[pos + 2] = (byte)((len>>16)&0xFF); 
            buf[pos + 3] = (byte)((len>>8)&0xFF); 
            buf[pos + 4] = (byte)(len&0xFF); 
            return pos + 5;
       }
    }
    
    /**
     * Copies len bytes, so the value array must hold at least len bytes.
     */
    private int packetValue(byte[] value, int len, byte[] buf, int pos) {
        
        if (buf.length < pos + len) {
            return -1;
        }
        
        for (int i = 0; i < len; i++) {
            buf[i+pos] = value[i];
        }
        
        return pos + len;
    }
    
    /**
     * Returns null as soon as any write step reports -1; the size pass uses each unit's declared
     * length, not its array length.
     */
    public byte[] packet() {
        int size = 0;
        byte []result = null;
        int offset = 0;
        
        for (int i = 0; i < list.size(); i++) {
            int tag = list.get(i).getTag();
            int len = list.get(i).getLen();
            size += getTagSize(tag);
            size += getLenSize(len);
            size += len;
        }
        
        result = new byte[size];
        
        for (int i = 0; i < list.size(); i++) {
            int tag = list.get(i).getTag();
            int len = list.get(i).getLen();
            byte[] value = list.get(i).getValue();
            if ((offset = packetTag(tag, result, offset)) < 0) {
                return null;
            }
            
            if ((offset = packetLen(len, result, offset)) < 0) {
                return null;
            }        
            
            if ((offset = packetValue(value, len, result, offset)) < 0) {
                return null;
            }
        }
        
        return result;
    }
    
}
