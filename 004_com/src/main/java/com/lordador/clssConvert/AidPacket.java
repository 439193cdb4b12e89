/*
 * Serializes a ClssConfig back into the TLV layout that AidConvert reads. The constructor first
 * parses the stored kernel config, which holds the tags AidConvert left over. It then appends the
 * AID, the partial-match flag, the config bits, the four limits and the TTQ, all taken from config
 * slot 0. packet then encodes the whole list.
 */
package com.lordador.clssConvert;

import com.lordador.clsskernel.ClssConfig;
import com.welbera.middleware.tlv.Tlv;
import com.welbera.middleware.tlv.TlvUnit;

/**
 * 将AID SDK内部标准数据结构打包为二进制形式
 */
public class AidPacket
{
    private Tlv tlv = null;

    /**
     * 将AID对象打包为TLV数据
     *
     * @param aid 输入的AID配置
     */
    public AidPacket(ClssConfig aid)
    {

        TlvUnit tlvUnit = null;

        tlv = new Tlv();
        // Starting from the kernel config restores the tags that AidConvert did not map to fields.
        tlv.parse(aid.getKernelConfig());

        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_AID, aid.getAid().length, aid.getAid());
        tlv.add(tlvUnit);

        byte[] buf = new byte[1];
        // Written as one byte, 0x01 or 0x00, which AidConvert reads back with any nonzero value
        // meaning true.
        buf[0] = aid.getPartialMatch() ? (byte)0x01 : (byte)0x00;
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_PARTIAL_MATCH, buf.length, buf);
        tlv.add(tlvUnit);

        buf = new byte[2];
        // Little-endian to match AidConvert, so bits 0x0203 become bytes 03 02.
        buf[0] = (byte)(aid.getConfigData(0).getConfigBits() % 256);
        buf[1] = (byte)(aid.getConfigData(0).getConfigBits() / 256);
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_CONFIG_BITS, buf.length, buf);
        tlv.add(tlvUnit);
        // A null limit is still added, with length 0, rather than skipped.
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_TERM_FLOOR_LIMIT, aid.getConfigData(0).getTermFloorLimit() != null ? aid.getConfigData(0).getTermFloorLimit().length : 0, aid.getConfigData(0).getTermFloorLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_CL_TRANS_LIMIT, aid.getConfigData(0).getClssTransLimit() != null ? aid.getConfigData(0).getClssTransLimit().length : 0, aid.getConfigData(0).getClssTransLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_CL_FLOOR_LIMIT, aid.getConfigData(0).getClssFloorLimit() != null ? aid.getConfigData(0).getClssFloorLimit().length : 0, aid.getConfigData(0).getClssFloorLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_CVM_LIMIT, aid.getConfigData(0).getCvmRequiredLimit() != null ? aid.getConfigData(0).getCvmRequiredLimit().length : 0, aid.getConfigData(0).getCvmRequiredLimit());
        tlv.add(tlvUnit);
        tlvUnit = new TlvUnit(ClssConfigTags.TAG_PARAM_AID_TTQ, aid.getConfigData(0).getTTQ() != null ? aid.getConfigData(0).getTTQ().length : 0, aid.getConfigData(0).getTTQ());
        tlv.add(tlvUnit);
    }

    public byte[] packet()
    {
        return tlv.packet();
    }

}
