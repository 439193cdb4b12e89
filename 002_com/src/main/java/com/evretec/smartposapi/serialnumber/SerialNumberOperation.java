package com.evretec.smartposapi.serialnumber;

import com.evretec.command.BaseCommand;
import com.evretec.command.serialnumber.SerialNumberCommand;
import com.evretec.exception.SDKException;
import com.evretec.utils.StringUtil;

/**
 * 功能描述：终端序列号相关操作. <br>
 */

public class SerialNumberOperation extends BaseCommand {

    /**
     * Private so that instances come only from getInstance.
     */
    private SerialNumberOperation(){}

    private static SerialNumberOperation self = null;

    /**
     * Checks, locks on the class, then checks again. The lock is taken only until the first
     * instance exists, and callers arriving at the same moment still share one instance.
     */
    public static SerialNumberOperation getInstance(){
        if (self == null){
            synchronized (SerialNumberOperation.class){
                if (self == null){
                    self = new SerialNumberOperation();
                }
            }
        }
        return self;
    }

    /**
     * 终端型号x990
     */
    public static final byte TERMINAL_MODEL_X990 = 0X01;
    /**
     * 终端型号i80
     */
    public static final byte TERMINAL_MODEL_I80 = 0X02;
    /**
     * 终端型号hi96
     */
    public static final byte TERMINAL_MODEL_HI96 = 0X03;
    /**
     * 终端型号p990
     */
    public static final byte TERMINAL_MODEL_P990 = 0X04;

    /**
     * 加密算法，des
     */
    public static final byte ALGORITHM_IDENTIFIES_DES = 0X00;
    /**
     * 加密算法，sm4
     */
    public static final byte ALGORITHM_IDENTIFIES_SM4 = 0X01;

    /**
     * 查询终端序列号信息命令
     * @param templateType  终端编号
     * @param count 查询次数 0=单次查询
     * @return TerminalSerialNumberInfo终端序列号信息，请检查ret值是否正确，如果ret不等于SDK接口00规范定义的值则其它信息可不用理会
     * @throws SDKException SDK异常，详见错误码、错误描述信息
     */
    public TerminalSerialNumberInfo queryTerminalSn(byte templateType, byte count) throws SDKException {
       // The reply is one return byte followed by three length-prefixed fields: serial number,
       // model, random. Each field is read from the previous field's nextOffset, so the three
       // reads cannot be reordered.
       byte[] data = SerialNumberCommand.getInstance().queryTerminalSn(templateType, count);
        TerminalSerialNumberInfo info = new TerminalSerialNumberInfo();
        // A null or empty reply returns an info whose ret is still FAIL (255), with SN, model and
        // random left null.
        if(data!=null&&data.length>0){
            int index=0;
            info.setRet(data[index++]);
            BaseCommand.LLVarBuffer snInfo=getLLVARBuffer(data,index);
            BaseCommand.LLVarBuffer model=getLLVARBuffer(data,snInfo.nextOffset);
            BaseCommand.LLVarBuffer random=getLLVARBuffer(data,model.nextOffset);
            // Serial number and model are decoded as GBK text. The random value stays as raw
            // bytes.
            info.setSN(StringUtil.byteToGBK(snInfo.data));
            info.setTerminalModel(StringUtil.byteToGBK(model.data));
            info.setRandom(random.data);
        }

        return info;
    }

    /**
     * 外部认证命令
     * @param templateType 终端类型
     * @param count 查询次数 0=单次查询
     * @param ecpherCtext 密文
     * @throws SDKException SDK异常，详见错误码、错误描述信息
     * @return 成功 or 失败
     */
    public boolean externalCertification(byte templateType, byte count, byte[] ecpherCtext) throws SDKException {

        // Passes the arguments through unchanged. The result is whatever the command layer
        // reports.
        return SerialNumberCommand.getInstance().externalCertification(templateType, count, ecpherCtext);
    }
    /**
     * 加载加密的序列号密钥命令
     * @param algorithmIdentifies 加密算法标识
     * @param encryptZmkIndex 加密Sn密钥索引
     * @param encryptedZMk zmk密钥密文
     * @param dispersedData 分散数据
     * @param checkValue Zmk校验值
     * @return 成功 or 失败
     */
    public boolean loadEnctyptSnKey(byte algorithmIdentifies, byte encryptZmkIndex, byte[] encryptedZMk, byte[] dispersedData, byte[] checkValue) throws SDKException {
        return SerialNumberCommand.getInstance().loadEncryptSnKey(algorithmIdentifies,encryptZmkIndex,encryptedZMk,dispersedData,checkValue);
    }

    /**
     * 加载VN码及加密次数命令
     * @param encryprtionCount  加密算法标识
     * @param terminalModel 模板类型
     * @param vnSn VN序列号
     * @return 成功 or 失败
     */
    public boolean loadVnAndTerminalType(byte encryprtionCount,byte[] terminalModel,byte[]vnSn) throws SDKException {
        return  SerialNumberCommand.getInstance().loadVnAndTerminalType(encryprtionCount,terminalModel,vnSn);
    }

    /**
     * 获取加密的序列号命令
     * @param algorithmIdentifies 加密算法标识
     * @param encryptZmkIndex 加密Sn密钥索引
     * @param dispersedData 分散数据
     * @return 加密序列号密文
     */
    public byte[] getEncryptedSn(byte algorithmIdentifies, byte encryptZmkIndex, byte[] dispersedData) throws SDKException {
       return SerialNumberCommand.getInstance().getEncryptedSn(algorithmIdentifies,encryptZmkIndex,dispersedData);
    }

    /**
     * 判断终端是否存在加密Sn密钥命令
     * @return 存在 or 不存在
     */
    public boolean isEncryptKeyExist() throws SDKException {
        return SerialNumberCommand.getInstance().isEncryptKeyExist();
    }

}
