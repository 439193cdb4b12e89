/*
 * Singleton front end for terminal serial-number operations, with each method passing its
 * arguments to the SerialNumberCommand singleton and returning that result. Only queryTerminalSn
 * does work of its own: it splits the raw response into a leading return byte and three fields
 * parsed by getLLVARBuffer, each parsed from where the previous one ended, and fills a
 * TerminalSerialNumberInfo. The byte constants are the values callers pass as the algorithm
 * identifier and terminal model arguments.
 */
package com.evretec.smartposapi.serialnumber;

import com.evretec.command.AbsCommand;
import com.evretec.command.serialnumber.SerialNumberCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

import java.nio.ByteBuffer;

public class SerialNumberOperation extends AbsCommand {

    /**
     * Several models share the value 2, so a model byte cannot be mapped back to a single name.
     */
    public static final byte TERMINAL_MODEL_I50 = 2;
    public static final byte TERMINAL_MODEL_M70 = 2;
    public static final byte TERMINAL_MODEL_H990 = 2;
    public static final byte TERMINAL_MODEL_M60 = 2;
    public static final byte TERMINAL_MODEL_HI96 = 3;
    public static final byte TERMINAL_MODEL_P990 = 4;

    /**
     * Values for the algorithmIdentifies argument of queryTerminalSn and getEncryptedSn.
     */
    public static final byte ALGORITHM_IDENTIFIES_DES = 0;
    public static final byte ALGORITHM_IDENTIFIES_SM4 = 1;
    private static SerialNumberOperation self = null;
    public static final byte TERMINAL_MODEL_X990 = 1;
    public static final byte TERMINAL_MODEL_I80 = 2;

    private SerialNumberOperation() {
    }

    /**
     * Created lazily under the class lock; the second null check stops two racing callers from
     * both constructing an instance.
     */
    public static SerialNumberOperation getInstance() {
        if (self == null) {
            synchronized (SerialNumberOperation.class) {
                if (self == null)
                    self = new SerialNumberOperation();
            }
        }
        return self;
    }

    /**
     * 查询终端序列号信息
     *
     * @param algorithmIdentifies 算法标识
     *                            0：DES加密
     *                            1：SM4加密
     *
     * @param outFormat   加密数据输出格式
     */
    public TerminalSerialNumberInfo queryTerminalSn(byte algorithmIdentifies, byte outFormat) throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // A null or empty response gives back an info object with no fields set, not an exception.
        byte[] apduBuffer = command.getData(algorithmIdentifies, outFormat);
        //解析
        TerminalSerialNumberInfo info = new TerminalSerialNumberInfo();
        if (apduBuffer != null && apduBuffer.length > 0) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(apduBuffer);
            byteBuffer.position(0);
            // Byte 0 is the return code; get moves the position to 1, which is where parsing of
            // the first field starts.
            info.setRet(byteBuffer.get());
            //LLVAR,序列号与终端型号
            ParsedBuffer data = getLLVARBuffer(apduBuffer, byteBuffer.position());
            // Each parse starts at the previous nextOffset, so the order is fixed: serial number,
            // terminal model, then random bytes. For example, if the first field ends at offset
            // 12, the model is parsed from offset 12.
            ParsedBuffer next = getLLVARBuffer(apduBuffer, data.nextOffset);
            //LLVAR,随机数
            ParsedBuffer next1 = getLLVARBuffer(apduBuffer, next.nextOffset);
            // The first two fields are turned into text with StringUtil.byteToGBK; the third is
            // kept as raw bytes.
            info.setSN(StringUtil.byteToGBK(data.data));
            info.setTerminalModel(StringUtil.byteToGBK(next.data));
            info.setRandom(next1.data);
        }
        return info;
    }

    /**
     * 前置-设备外部认证
     *
     * @param terminalModel   序列号加密密钥版本
     * @param certifyDataType 认证数据类型
     * @param certifyData     认证数据
     */
    public boolean externalCertification(byte terminalModel, byte certifyDataType, byte[] certifyData) throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // The boolean from the command is returned unchanged, and the declared SDKException comes
        // from the command layer.
        return command.setData(terminalModel, certifyDataType, certifyData);
    }

    /**
     * 前置-装载序列号加密密钥
     *
     * @param terminalModel   序列号加密密钥版本
     * @param encryptKeyIndex 序列号加密密钥索引
     * @param keyLen          分量长度
     * @param keyCLA          密钥密文
     * @param KCV             校验值
     */
    public boolean loadEnctyptSnKey(byte terminalModel, byte encryptKeyIndex, byte[] keyLen, byte[] keyCLA, byte[] KCV) throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // All five arguments are passed through in order, and no array lengths are checked here.
        return command.setDataWithKeys(terminalModel, encryptKeyIndex, keyLen, keyCLA,KCV);
    }

    /**
     * 前置-装载加密 VN号和终端类型
     *
     * @param encryptionKeyIndex 加密密钥索引
     * @param NewVN              改造后VN号
     * @param terminalType       加密终端类型
     */
    public boolean loadVnAndTerminalType(byte encryptionKeyIndex, byte[] NewVN, byte[] terminalType) throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // The VN and terminal type arrays are passed on unchecked, together with the key index.
        return command.setKeyData(encryptionKeyIndex, NewVN, terminalType);
    }

    /**
     * 前置-获取密文序列号
     *
     * @param algorithmIdentifies 算法标识
     * @param outFormat           加密数据输出格式
     * @param serialNumber        序列号数据
     */
    public byte[] getEncryptedSn(byte algorithmIdentifies, byte outFormat, byte[] serialNumber) throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // The bytes from the command are returned unchanged, with no parsing as in
        // queryTerminalSn.
        return command.readData(algorithmIdentifies, outFormat, serialNumber);
    }

    /**
     * 序列号加密密钥检测
     */
    public boolean isEncryptKeyExist() throws SDKException {
        SerialNumberCommand command = SerialNumberCommand.getInstance();
        // Reports the command's answer directly, and nothing is cached here.
        return command.isEncryptKeyExist();
    }
}
