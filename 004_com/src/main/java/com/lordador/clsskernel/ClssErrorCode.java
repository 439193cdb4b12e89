package com.lordador.clsskernel;

/**
 *  JNI 错误码对照Class
 */
public class ClssErrorCode {
    /**
     * Base of the entry-point range. Every EP code below is this base minus a positive offset, so
     * EP codes run from -70001 down to -70032 and never reach the kernel range starting at -90001.
     */
    public static final int EMVCO_ERROR_BASE_EP_FLOW = -70000; // EP流程
    /**
     * Worked value: -70000 - 1 = -70001. Offsets run 1 to 32 with no gaps or repeats, so a new EP
     * code takes offset 33.
     */
    public static final int CLSS_EP_ERROR_MALLOC_FAIL = (EMVCO_ERROR_BASE_EP_FLOW - 1); // 内存分配失败
    public static final int CLSS_EP_ERROR_EP_CONFIG_EMPTY = (EMVCO_ERROR_BASE_EP_FLOW - 2); // 未配置EP参数
    public static final int CLSS_EP_ERROR_EP_INVALID_TRANS_TYPE = (EMVCO_ERROR_BASE_EP_FLOW - 3); // 交易类型与Select的回调不一致
    public static final int CLSS_EP_ERROR_EP_INVALID_PTR = (EMVCO_ERROR_BASE_EP_FLOW - 4); // Select的回调应该是NULL,回调函数显示该值不为NULL(即设定了对终端的操作)
    public static final int CLSS_EP_ERROR_EP_INVALID_CONTEXT = (EMVCO_ERROR_BASE_EP_FLOW - 5);
    public static final int CLSS_EP_ERROR_EP_CANDIDATE_EMPTY = (EMVCO_ERROR_BASE_EP_FLOW - 6); // 候选列表为空
    public static final int CLSS_EP_ERROR_EP_MORE_CARD = (EMVCO_ERROR_BASE_EP_FLOW - 7); // 需要切卡或终止交易
    public static final int CLSS_EP_ERROR_EP_APDU_TRANSMIT = (EMVCO_ERROR_BASE_EP_FLOW - 8); // 与卡片交互时与底层驱动发生交互时发生错误
    public static final int CLSS_EP_ERROR_EP_PPSE_TLV_ERR = (EMVCO_ERROR_BASE_EP_FLOW - 9); // EP流程中进行的PPSE选择中,返回的TLV数据解析失败
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_6F = (EMVCO_ERROR_BASE_EP_FLOW - 10); // EP流程中进行的PPSE选择中,返回的数据不存在6F对象
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_84 = (EMVCO_ERROR_BASE_EP_FLOW - 11); // EP流程中进行的PPSE选择中,返回的数据不存在84对象
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_A5 = (EMVCO_ERROR_BASE_EP_FLOW - 12); // EP流程中进行的PPSE选择中,返回的数据不存在A5对象
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_BF0C = (EMVCO_ERROR_BASE_EP_FLOW - 13); // EP流程中进行的PPSE选择中,返回的数据不存在BF0C对象
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_61 = (EMVCO_ERROR_BASE_EP_FLOW - 14);   // EP流程中进行的PPSE选择中,返回的数据不存在61对象
    public static final int CLSS_EP_ERROR_EP_PPSE_ADF_TOOLONG = (EMVCO_ERROR_BASE_EP_FLOW - 15); // EP流程中进行的PPSE选择中,返回的84对象体长度大于tagDGI[idx].adf.len
    public static final int CLSS_EP_ERROR_EP_INVALID_AID = (EMVCO_ERROR_BASE_EP_FLOW - 16);// EP流程中的Select中,发送的AID长度大于0x10
    public static final int CLSS_EP_ERROR_EP_INVALID_SW = (EMVCO_ERROR_BASE_EP_FLOW - 17);// EP流程中的Select中,返回的SW不为9000或6283
    public static final int CLSS_EP_ERROR_EP_APP_LOCK = (EMVCO_ERROR_BASE_EP_FLOW - 18);// EP流程中的Select中,返回的SW为6283时报该错
    public static final int CLSS_EP_ERROR_EP_NO_MORE_CANDIDATE = (EMVCO_ERROR_BASE_EP_FLOW - 19); // 候选列表中已经无候选应用可提供
    public static final int CLSS_EP_ERROR_EP_CUSTOM_RID_FULL = (EMVCO_ERROR_BASE_EP_FLOW - 20);  // 用户自定义RID缓冲区满
    public static final int CLSS_EP_ERROR_EP_CANDIDATE_BUFFER_FULL = (EMVCO_ERROR_BASE_EP_FLOW - 21);  // 候选列表缓冲区满
    public static final int CLSS_EP_ERROR_EP_PPSE_87_INVALID_LEN = (EMVCO_ERROR_BASE_EP_FLOW - 22); // EP流程中进行的PPSE选择中,返回的87对象体长度无效
    public static final int CLSS_EP_ERROR_EP_PPSE_84_INVALID_LEN = (EMVCO_ERROR_BASE_EP_FLOW - 23); // EP流程中进行的PPSE选择中,返回的84对象体长度无效
    public static final int CLSS_EP_ERROR_EP_PPSE_84_INVALID_VAL = (EMVCO_ERROR_BASE_EP_FLOW - 24); // EP流程中进行的PPSE选择中,返回的84对象值不是2PAY.SYS.DDF01
    public static final int CLSS_EP_ERROR_EP_AID_NOT_ALLOWED = (EMVCO_ERROR_BASE_EP_FLOW - 25); // 对于BestMatch交易类型3时,出现Application Not Allowed且受理策略返回此错误
    public static final int CLSS_EP_ERROR_EP_PPSE_NO_4F = (EMVCO_ERROR_BASE_EP_FLOW - 26); // EP流程中进行的PPSE选择中,通过对BF0C和61对象解析,在61解码中,发现没有4F
    public static final int CLSS_EP_ERROR_EP_PPSE_4F_INVALID_LEN = (EMVCO_ERROR_BASE_EP_FLOW - 27); // EP流程中进行的PPSE选择中,发现4F对象值长度无效
    public static final int CLSS_EP_ERROR_EP_PPSE_AID_NOT_MATCH = (EMVCO_ERROR_BASE_EP_FLOW - 28); // EP流程中进行的PPSE选择中,在61对象中找到的4F根据策略,与84对象发送内容无法匹配
    public static final int CLSS_EP_ERROR_EP_PPSE_PASER_EXTRA_FAIL = (EMVCO_ERROR_BASE_EP_FLOW - 29); // EP流程中进行的PPSE选择中,61对象解析失败
    public static final int CLSS_EP_ERROR_EP_PPSE_61_INVALID_LEN = (EMVCO_ERROR_BASE_EP_FLOW - 30); // EP流程中进行的PPSE选择中,61对象长度无效
    public static final int CLSS_EP_ERROR_EP_APP_NOT_ALLOED_EXCEED_TRANS_LIMIT = (EMVCO_ERROR_BASE_EP_FLOW - 31); // AID不允许(应用超出交易限额)
    /**
     * -70000 - 32 = -70032, the most negative EP code. The EP and kernel ranges stay apart only
     * while EP offsets stay below 20001.
     */
    public static final int CLSS_EP_ERROR_EP_APP_NOT_ALLOED_ZERO_AMOUNT = (EMVCO_ERROR_BASE_EP_FLOW - 32); // AID不允许(但交易有余额,0终接)

    /**
     * Base of the kernel range. Derived kernel codes run from -90001 to -90183, one offset per
     * constant and no value shared, so a code maps back to exactly one constant. The one constant
     * not built from this base is CLSS_KERNEL_ERROR_INVALID_CONTEXT.
     */
    public static final int EMVCO_ERROR_KERNEL = -90000; // KERNEL流程中发生错误

    /**
     * Worked value: -90000 - 1 = -90001.
     */
    public static final int CLSS_KERNEL_ERROR_MALLOC_FAIL = EMVCO_ERROR_KERNEL - 1;     // 由于内存分配失败而发生
    public static final int CLSS_KERNEL_ERROR_INVALID_PARAM = EMVCO_ERROR_KERNEL - 2;     // 传输的参数无效
    public static final int CLSS_KERNEL_ERROR_INVALID_FORMAT = EMVCO_ERROR_KERNEL - 3;     // 无效格式或某些错误解析
    public static final int CLSS_KERNEL_ERROR_TAG_REPEAT = EMVCO_ERROR_KERNEL - 4;     //  添加或设置参数时，已存在参数。你必须删除现有参数或调整参数。
    public static final int CLSS_KERNEL_ERROR_AID_DIFF_DFNAME = EMVCO_ERROR_KERNEL - 5;        //  预加载 AID 不等于  DFNAME
    public static final int CLSS_KERNEL_ERROR_PDOL_NOT_FOUND = EMVCO_ERROR_KERNEL - 6;          //  在 SELECT 命令回应中找不到 PDOL 标签。
    public static final int CLSS_KERNEL_ERROR_NO_TTQ_IN_PDOL = EMVCO_ERROR_KERNEL - 7;      //  PDOL 不包括 TTQ(9F66)
    public static final int CLSS_KERNEL_ERROR_NO_ENOUGH_MEM = EMVCO_ERROR_KERNEL - 8;  //  用户提供的内存不足
    public static final int CLSS_KERNEL_ERROR_GPO_CMD = EMVCO_ERROR_KERNEL - 9;   //  GetProcessingOption 命令失败，没有回应
    public static final int CLSS_KERNEL_ERROR_GPO_INVALID_SW = EMVCO_ERROR_KERNEL - 10;   //  GetProcessingOption 返回无效状态
    /**
     * -90011. This is separate from the RF_GPO status-word group further down, which has no 6985
     * member.
     */
    public static final int CLSS_KERNEL_ERROR_GPO_SW_6985 = EMVCO_ERROR_KERNEL - 11;    //  GetProcessingOption 返回 6985。需要中止并重启 (MSD) 流程 B。这不是一个限制，尝试一次 MSD。
    public static final int CLSS_KERNEL_ERROR_GPO_SW_6986 = EMVCO_ERROR_KERNEL - 12;    //  GetProcessingOption 返回 6986。需要使用 AC1。 指示数据失败发生于 GetProcessingOption 之后， 如以下部分所述。
    public static final int CLSS_KERNEL_ERROR_GPO_INVALID_RSP_FORMAT = EMVCO_ERROR_KERNEL - 13;    //  GetProcessingOption 返回无效响应,这包括以下案例:①空数据 ②AFL 无效 ③AIP 无效  ④缺少 EMV 规格 GPO 响应的必须标签
    public static final int CLSS_KERNEL_ERROR_GPO_UNEXPECTTAG = EMVCO_ERROR_KERNEL - 14;    //  GetProcessingOption 返回不在 EMV 规范 GPO 响应的标签列表中的标签， 从而中止交易。
    public static final int CLSS_KERNEL_ERROR_GPO_TTQ_ABSEND = EMVCO_ERROR_KERNEL - 15;     //  GetProcessingOption 需要 TTQ(Tag 9F66)存在。
    public static final int CLSS_KERNEL_ERROR_GPO_INVALID_80_LEN = EMVCO_ERROR_KERNEL - 16; //  数据长度为模板 ID 为 80 对应 Tag 82 和 Tag 9F69  无效。
    public static final int CLSS_KERNEL_ERROR_GPO_9F26_AC_ABSEND = EMVCO_ERROR_KERNEL - 17;        //  模板格式 80 响应 缺少 Tag 9F26
    public static final int CLSS_KERNEL_ERROR_GPO_82_AIP_ABSEND = EMVCO_ERROR_KERNEL - 18;     //  模板格式 80 响应 AIP(82)缺失
    public static final int CLSS_KERNEL_ERROR_GPO_INVALID_TTQ = EMVCO_ERROR_KERNEL - 19;    //  当 TTQ Byte1 b8 为 1，但 EMV 模式为禁止时，中止交易。
    public static final int CLSS_KERNEL_ERROR_GPO_9F10_IAD_ABSEND = EMVCO_ERROR_KERNEL - 20;  //  模板格式 80 响应缺失 IAD (9F10)
    public static final int CLSS_KERNEL_ERROR_GPO_9F36_ATC_ABSEND = EMVCO_ERROR_KERNEL - 21;  //  模板格式 80 响应缺失 ATC (9F36)
    public static final int CLSS_KERNEL_ERROR_GPO_57_TRACK2_ABSEND = EMVCO_ERROR_KERNEL - 22; //  GetProcessingOption 失败， 原因是 Tag 57 (Track2 Equivalent Data)不存在。
    public static final int CLSS_KERNEL_ERROR_INVALID_94_AFL_LEN = EMVCO_ERROR_KERNEL - 23;    //  AFL 的长度不是 0x94 或 4 的倍数。
    /**
     * The line below is comment text only, so the next constant,
     * CLSS_KERNEL_ERROR_READ_RECORD_CMD_FAIL, continues at offset 25 (-90025).
     */
    public static final int CLSS_KERNEL_ERROR_INVALID_94_AFL_DATA = EMVCO_ERROR_KERNEL - 24;   //  AFL 字节 1	l	5 不在有效范围 1–15。	²	中断交易。	³	参照第 4 章的表 4.1 了解 CL.SK.107110。
    //         -			6	AFL 数据无效原因是 字节 1 b8–b4 为零，但是字节 1 b3–b1 或字节 2 或字节 3 不为零。	7	中止交易。	8	参照第 4 章的表 4.1 了解 CL.SK.107170
    public static final int CLSS_KERNEL_ERROR_READ_RECORD_CMD_FAIL = EMVCO_ERROR_KERNEL - 25;    //  Read Record 失败 原因为无返回。
    public static final int CLSS_KERNEL_ERROR_READ_RECORD_CMD_INVALID_SW = EMVCO_ERROR_KERNEL - 26; //  Read Record Status 在无效
    public static final int CLSS_KERNEL_ERROR_READ_REC_CMD_INVALID_RSP_FORMAT = EMVCO_ERROR_KERNEL - 27; //  通过读取记录读取数据
    public static final int CLSS_KERNEL_ERROR_DATA_REPEAT = EMVCO_ERROR_KERNEL - 28;    //  数据重复
    public static final int CLSS_KERNEL_ERROR_DATE_NO_EFFECT = EMVCO_ERROR_KERNEL - 29; //  日期无效
    public static final int CLSS_KERNEL_ERROR_DATE_EXPIRE = EMVCO_ERROR_KERNEL - 30;    //  日期限制
    public static final int CLSS_KERNEL_ERROR_CAPK_NO_FOUND = EMVCO_ERROR_KERNEL - 31; //  找不到 CaPK。
    public static final int CLSS_KERNEL_ERROR_USER_CANCEL = EMVCO_ERROR_KERNEL - 32;    //  用户取消
    public static final int CLSS_KERNEL_ERROR_NULL_AID_LIST = EMVCO_ERROR_KERNEL - 33;  //  没有可用的 AID
    public static final int CLSS_KERNEL_ERROR_NO_MORE_KERNEL = EMVCO_ERROR_KERNEL - 34;    //  没有更多内核，IOC -> SDE Step 7)c)ii)
    public static final int CLSS_KERNEL_ERROR_UNSUPPORTED_KERNEL = EMVCO_ERROR_KERNEL - 35;    //  SetAID 不支持的内核
    public static final int CLSS_KERNEL_ERROR_TAG_MISSING = EMVCO_ERROR_KERNEL - 36;    //  缺少标签
    public static final int CLSS_KERNEL_ERROR_REQ_ONLINE_AC = EMVCO_ERROR_KERNEL - 37; //  经过 GAC 请求 ARQC。
    /**
     * -90038. The numbered list below is comment text, not constants, so
     * CLSS_KERNEL_ERROR_DDA_FAIL_DECLINE directly follows at -90039.
     */
    public static final int CLSS_KERNEL_ERROR_DDA_FAIL_TERMINAL = EMVCO_ERROR_KERNEL - 38; //   失败的原因包括：
    //          1.	CvResult = Failed，	
    //          2.	OnlineResult = failed,	
    //          3.	Token2Value<>iRet=_ClssCvmCheck()，
    //          4.	Token2Value<> _ClssCvmPrepareGac()， 
    //          5.	Token2Value<> _ClssCvmPrepareTransResult()
    //           6.	Token2Value<> _ClssCvmSendOnlineAuthReq()，
    //           7.	Token2Value<> _ClssCvmSendOnlineIssuerScript()，
    //           8.	Token2Value<>_ClssCvmSendOnlineConfirm()
    public static final int CLSS_KERNEL_ERROR_DDA_FAIL_DECLINE = EMVCO_ERROR_KERNEL - 39;
    public static final int CLSS_KERNEL_ERROR_GET_DATA_CMD = EMVCO_ERROR_KERNEL - 40;  //  获取数据命令失败
    public static final int CLSS_KERNEL_ERROR_GET_DATA_INVALID_FORMAT = EMVCO_ERROR_KERNEL - 41; //  获取数据返回无效格式
    public static final int CLSS_KERNEL_ERROR_NO_LOG_ENTRY = EMVCO_ERROR_KERNEL - 42;  //  无日志条目
    public static final int CLSS_KERNEL_ERROR_DE_TIMEOUT = EMVCO_ERROR_KERNEL - 43;                //  DE 超时
    /**
     * -90044. CLSS_KERNEL_ERROR_RF_GPO_6984 has the same status word in its name but is -90134. A
     * test against one of these values does not match the other.
     */
    public static final int CLSS_KERNEL_ERROR_GPO_SW_6984 = EMVCO_ERROR_KERNEL - 44;   //  GetProcessingOption 返回 6984。没有启动此 ODOL。降级到常规 ODOL 流程。
    public static final int CLSS_KERNEL_ERROR_READ_RECORD_57_TRACK2_ABSEND = EMVCO_ERROR_KERNEL - 45; //  ReadRecord 失败，原因是 Tag 57 (Track2 Equivalent Data)不存在。
    public static final int CLSS_KERNEL_ERROR_CARDBLK_NO_FOUND = EMVCO_ERROR_KERNEL - 46; //  找不到卡块。
    public static final int CLSS_KERNEL_ERROR_INVALID_PRIVATE_DATA = EMVCO_ERROR_KERNEL - 47; //  当调用了 Kernel_GetPrivateData 时，无法返回所有私有数据。 过去式：尝试缓冲一次。 现在状态:尝试缓冲两次。
    public static final int CLSS_KERNEL_ERROR_DE_INVALID_FUNCS = EMVCO_ERROR_KERNEL - 48;  //  无 DE 函数
    public static final int CLSS_KERNEL_ERROR_DE_DEK_SEND = EMVCO_ERROR_KERNEL - 49;   //  DE 发送错误
    public static final int CLSS_KERNEL_ERROR_DE_STOP = EMVCO_ERROR_KERNEL - 50;   //  DE 停止错误
    public static final int CLSS_KERNEL_ERROR_MS_MODE_UNSUPPORTED = EMVCO_ERROR_KERNEL - 51;   //  不支持 MSD 模式。每个 AID 的选择将失败，内核将 无限运行，直到 EP 应用程序退出循环。	I
    public static final int CLSS_KERNEL_ERROR_RRP_CMD_FAIL = EMVCO_ERROR_KERNEL - 52;  //  资源冲突检查(RRP): 运行 Recover AC 失败 未发送命令。
    public static final int CLSS_KERNEL_ERROR_RRP_INVALID_SW = EMVCO_ERROR_KERNEL - 53; //  资源冲突检查(RRP): Recover AC  状态无效。
    public static final int CLSS_KERNEL_ERROR_RRP_INVALID_DATA = EMVCO_ERROR_KERNEL - 54;  //    资源冲突检查(RRP): 参阅 4.1.1
    public static final int CLSS_KERNEL_ERROR_RRP_PROCESS = EMVCO_ERROR_KERNEL - 55;  //    资源冲突检查(RRP): 参见  4.1.2.1.1 第 3)点分析 了解 ODA 状态。
    public static final int CLSS_KERNEL_ERROR_GET_DATA_INVALID_SW = EMVCO_ERROR_KERNEL - 56; //     GetData 返回无效的状态
    public static final int CLSS_KERNEL_ERROR_AMOUNT_NO_PRESENT = EMVCO_ERROR_KERNEL - 57; //     未找到交易金额[Tag 9F02 Amount, Authorised (Numeric)]
    public static final int CLSS_KERNEL_ERROR_MAX_LIMIT_EXCEEDED = EMVCO_ERROR_KERNEL - 58;    //  交易限额。参照第 4 章的表 4.1
    public static final int CLSS_KERNEL_ERROR_READ_RECORD_DATA_MISSING = EMVCO_ERROR_KERNEL - 59; //  GAC 后 UDOL 中的某些数据丢失。
    public static final int CLSS_KERNEL_ERROR_READ_RECORD_DATA_ERROR = EMVCO_ERROR_KERNEL - 60; //  GAC 后提取数据时发生错误 
    public static final int CLSS_KERNEL_ERROR_CARD_IN_EXCEPTION_FILE = EMVCO_ERROR_KERNEL - 61;   //  启用异常文件检查的内核发现卡为 
    //         列入异常文件。
    public static final int CLSS_KERNEL_ERROR_TRY_OTHER_INF_SPEC_CONTACT = EMVCO_ERROR_KERNEL - 62; //  该错误可用于交易失败和 
    //         返回到具有相同支付工具和另一个接口的终端。
    public static final int CLSS_KERNEL_ERROR_PUT_DATA_CMD = EMVCO_ERROR_KERNEL - 63; //  运行 Put Data 失败  - 未发送命令时的 CL.STRP.009460
    public static final int CLSS_KERNEL_ERROR_TORN_DATA_MISSING = EMVCO_ERROR_KERNEL - 64; //  如果找到撕裂的数据，则停止该过程再次开始测试。
    public static final int CLSS_KERNEL_ERROR_RECOVER_AC_CMD = EMVCO_ERROR_KERNEL - 65; //  执行恢复 AC 失败由于进程步骤未发送命令
    public static final int CLSS_KERNEL_ERROR_RECOVER_AC_PARSEING_ERR = EMVCO_ERROR_KERNEL - 66; //  运行 Recover AC 失败。 EMV 规范不支持的 LoU 卡
    public static final int CLSS_KERNEL_ERROR_TAA_DATA_MISSING = EMVCO_ERROR_KERNEL - 67; //  GAC 前 PDOL 缺失某些数据。
    public static final int CLSS_KERNEL_ERROR_IDS_DATA_ERROR = EMVCO_ERROR_KERNEL - 68; //  在 GAC 之前为 IDS 读取的数据内容无效。
    public static final int CLSS_KERNEL_ERROR_IDS_NO_MATCH_AC_ERROR = EMVCO_ERROR_KERNEL - 69; //  GAC 中 IDS 的 AC 与 GPO 中的 AC 不匹配。
    public static final int CLSS_KERNEL_ERROR_57_5A_NO_MATCH = EMVCO_ERROR_KERNEL - 70;    //  GAC 中标签 57 的 ARQC  & 不匹配
    //         标签 5A 无匹配。以供参考，请参阅 4.2.2 中的 CL.SK.2.564420。
    public static final int CLSS_KERNEL_ERROR_PRE_DRL_PROCESSING_NO_ALLOWED = EMVCO_ERROR_KERNEL - 71; //  预处理器 DRL 处理不允许。
    public static final int CLSS_KERNEL_ERROR_GAC_DATA_MISSING = EMVCO_ERROR_KERNEL - 72; //  GenerateAC 缺失某些数据；
    public static final int CLSS_KERNEL_ERROR_GAC_CMD = EMVCO_ERROR_KERNEL - 73;   //  Generate AC（匹配卡片状态
    public static final int CLSS_KERNEL_ERROR_GAC_INVALID_RSP_1 = EMVCO_ERROR_KERNEL - 74; //  卡响应（匹配卡状态）模板格式 80 
    //         响应必须包括 9F26、9F27、9F10、AIP 和 AFL 第一个字节。
    public static final int CLSS_KERNEL_ERROR_ISSUER_UPDATE_SEL_AID_FAIL = EMVCO_ERROR_KERNEL - 75; //  发卡行更新流程选择 AID  & 失败卡响应（匹配卡状态）
    //         模板格式 77 响应必须包括 8A 标签。
    public static final int CLSS_KERNEL_ERROR_GAC_INVALID_RSP_2 = EMVCO_ERROR_KERNEL - 76;    //  卡响应（匹配卡状态）模板格式 N/A
    public static final int CLSS_KERNEL_ERROR_CCC_INVALID_UDOL = EMVCO_ERROR_KERNEL - 77;  //  CCC (CL.SK.3.730900)不支持  如果 CCC 的 UDOL 包含标签 98 或 9F3704
    public static final int CLSS_KERNEL_ERROR_CCC_L1_ERR = EMVCO_ERROR_KERNEL - 78;    //  L1 响应错误 CCC(CL.SK.3.73080)
    public static final int CLSS_KERNEL_ERROR_CCC_INVALID_RSP = EMVCO_ERROR_KERNEL - 79;   //  卡响应(匹配卡状态)模板格式 77 缺少标签 9F74
    public static final int CLSS_KERNEL_ERROR_BFOC_LEN_ERR = EMVCO_ERROR_KERNEL - 80;  //  BF0C 长度错误
    public static final int CLSS_KERNEL_ERROR_API_POS_ERR = EMVCO_ERROR_KERNEL - 81;    //  A5 API 参数的位置错误。它不在 76 模板。
    public static final int CLSS_KERNEL_ERROR_API_LEN_ERR = EMVCO_ERROR_KERNEL - 82;   //  A 数据的字节数大于 API REC 的最大长度 
    //         设置为 A5 标签。
    public static final int CLSS_KERNEL_ERROR_GPO_INVALID_82_94_VALUE = EMVCO_ERROR_KERNEL - 83; //  缺少 82/94/9F26/9F27/9F10 标签之一。
    public static final int CLSS_KERNEL_ERROR_GPO_9F27_CID_ABSEND = EMVCO_ERROR_KERNEL - 84; //  模板格式 80 响应缺失 CID (9F27)
    public static final int CLSS_KERNEL_ERROR_GPO_9F71_CPR_ABSEND = EMVCO_ERROR_KERNEL - 85;  //  CMB 需要卡支持 9F71 的 Tag 9F71。
    public static final int CLSS_KERNEL_ERROR_INVALID_9F4B_SDAD_LEN = EMVCO_ERROR_KERNEL - 86;    //  当 9F69 byte4 b6 = 1 且 SDA 
    //         SDAD长度 (标签 9F4B) 不等于 AFL 中的 CDA 签名数据长度，或等于 AIP 中的 ARQC 发生 。
    public static final int CLSS_KERNEL_ERROR_GPO_9F26_AC_EXIST = EMVCO_ERROR_KERNEL - 87; //  9F26 不为空并且 cdol1 中不存在 9F26 (包含或不包含 请参阅 L2 响应中的 ACC)。
    public static final int CLSS_KERNEL_ERROR_INVALID_OFFLINE_BALANCE_LEN = EMVCO_ERROR_KERNEL - 88; //  离线余额长度无效。
    public static final int CLSS_KERNEL_ERROR_9F4B_SDAD_EXIST = EMVCO_ERROR_KERNEL - 89;   //  9F4B 缺省并且 cdol1 中不存在 9F4B 且 ARQC 表示 无 9F27 的云 (CL.SK.3.568730) 而且 9F069F02 在 CDOL1 (CL.SK.3.575290) 中，并且 9F4B 之外的 
    //         CDOL1 中至少会存在一项在转账结果期间 (CL.SK.3.592320) 为空。
    public static final int CLSS_KERNEL_ERROR_GPO_5F34_PAN_SN_ABSEND = EMVCO_ERROR_KERNEL - 90;  //  缺少 5F34 标签 (PAN SN) 
    public static final int CLSS_KERNEL_ERROR_GPO_9F07_AUC_ABSEND = EMVCO_ERROR_KERNEL - 91;  //  缺少 9F07 标签 (AUC)
    public static final int CLSS_KERNEL_ERROR_GPO_5F25_EFFECTIVE_DATE_ABSEND = EMVCO_ERROR_KERNEL - 92; //  缺少 5F25 标签 (生效日期)
    public static final int CLSS_KERNEL_ERROR_GPO_9F08_APP_VER_ABSEND = EMVCO_ERROR_KERNEL - 93;  //  卡片遵循 EMV 规格次要版本 6，
    //         但缺少第 9F08 标签 (应用程序版本)。
    public static final int CLSS_KERNEL_ERROR_MS_56_TRACK1_ABSEND = EMVCO_ERROR_KERNEL - 94;  //  56 标签不存在
    public static final int CLSS_KERNEL_ERROR_MS_57_TRACK2_ABSEND = EMVCO_ERROR_KERNEL - 95;  //  57 标签不存在或无效
    public static final int CLSS_KERNEL_ERROR_INVALID_DCVV_LEN = EMVCO_ERROR_KERNEL - 96;    //  dCVV 值 (标签 9F7E) 应为 8 到 10 字节
    public static final int CLSS_KERNEL_ERROR_INVALID_9F7D_VERSION_NUMBER = EMVCO_ERROR_KERNEL - 97; // 版本号 (标签 9F7D) 无效
    //        AC型（必须是prectxt=0）	(CL.SK.3.6102110)(CL.SK.3.6108110)
    //        AC type (CUP: prectxt=0 is must))
    public static final int CLSS_KERNEL_ERROR_TEMPLATE_71_72_OVER_ONE = EMVCO_ERROR_KERNEL - 98;   //  模板 71 (或 72) 出现多个实例
    //        交易 DE：Transactions DE(JCB)
    public static final int CLSS_KERNEL_ERROR_BFOC_POS_ERR = EMVCO_ERROR_KERNEL - 99;  //  BF0C 超出模板 6F 的位置。
    public static final int CLSS_KERNEL_ERROR_SELECT_PARSE_ERROR = EMVCO_ERROR_KERNEL - 100;   //  选择应用程序回应包含错误的相应数据
    public static final int CLSS_KERNEL_ERROR_SELECT_DATA_MISSING = EMVCO_ERROR_KERNEL - 101;    //  GAC 之前选择所需数据不完整
    public static final int CLSS_KERNEL_ERROR_5A_PAN_ABSEND = EMVCO_ERROR_KERNEL - 102;            //  缺少 5A 标签(PAN)
    public static final int CLSS_KERNEL_ERROR_8C_CDOL1_ABSEND = EMVCO_ERROR_KERNEL - 103;  //  缺少 8C 标签(CDOL1)
    public static final int CLSS_KERNEL_ERROR_5F24_EXPIRATION_DATE_ABSEND = EMVCO_ERROR_KERNEL - 104;   //  到期日无效
    //         (缺少到期日或无效日期，即 YYMMDD)
    public static final int CLSS_KERNEL_ERROR_MAG_MODE_DATA_ABSEND = EMVCO_ERROR_KERNEL - 105;    //  Tag 56和 Tag 57以外的数据在 CDCVM 中不存在。（磁条模式数据丢失)
    public static final int CLSS_KERNEL_ERROR_CV_UNABLE_COMPLETE_OVER_CL_INTERFACE = EMVCO_ERROR_KERNEL - 106; //  对于重置为 TVR 值，无法在 9F34 和 95 之后完成 CVM。	F
    //         由于 CL.SK.3.965070 中的产品，不需要进一步处理。
    //            CV  无法完成
    //            由于产品缺少 CVM 数据
    public static final int CLSS_KERNEL_ERROR_8E_CVM_LIST_LENGTH = EMVCO_ERROR_KERNEL - 107;// 8E 标签列表长度为 0、奇数、大于 250 字节，或任何其他长度
    public static final int CLSS_KERNEL_ERROR_MOBILE_CVM_FAIL = EMVCO_ERROR_KERNEL - 108;
// 无效 SW  模板 77 不存在
    public static final int CLSS_KERNEL_ERROR_GAC_INVALID_SW = EMVCO_ERROR_KERNEL - 109;  //  生成 AC 无效 SW
    public static final int CLSS_KERNEL_ERROR_GAC_RSP_TLV_ANA = EMVCO_ERROR_KERNEL - 110;    //  GAC 响应 TLV 分析错误
    public static final int CLSS_KERNEL_ERROR_GAC_UNEXPECTTAG = EMVCO_ERROR_KERNEL - 111;    //  GAC 响应中的 UnExpect 标签
    public static final int CLSS_KERNEL_ERROR_GAC_RETAAR = EMVCO_ERROR_KERNEL - 112;      //  GAC 响应包含 58
    public static final int CLSS_KERNEL_ERROR_GAC_CDARET77 = EMVCO_ERROR_KERNEL - 113;    //  GAC 无 77 标签
    public static final int CLSS_KERNEL_ERROR_CID_SERVER_NOT_ALLOWED = EMVCO_ERROR_KERNEL - 114;    //  此产品不允许的 CID 服务器拒绝（CL.SK.3.6164110）
    public static final int CLSS_KERNEL_ERROR_CID_UNMATCH = EMVCO_ERROR_KERNEL - 115;    //  CID 不匹配了“决定”的 CID 目前处理
    public static final int CLSS_KERNEL_ERROR_ATC_NOMATCH = EMVCO_ERROR_KERNEL - 116;    //  ATC 不匹配。 没有读取卡，因此没有 ATC 值。（CL.SK.3.582179。
    public static final int CLSS_KERNEL_ERROR_RF_ECONLY_REQ_ONLINE = EMVCO_ERROR_KERNEL - 117;
    public static final int CLSS_KERNEL_ERROR_RF_ECONLY_REQ_CVM = EMVCO_ERROR_KERNEL - 118;
    /**
     * The select-AID status-word codes take -90119 through -90130 in the order listed. The 6A81
     * variant is defined apart, at -90183.
     */
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6300 = EMVCO_ERROR_KERNEL - 119; // 选择AID失败:6300
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_63C1 = EMVCO_ERROR_KERNEL - 120; // 选择AID失败:63C1
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6983 = EMVCO_ERROR_KERNEL - 121; // 选择AID失败:6983
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6984 = EMVCO_ERROR_KERNEL - 122; // 选择AID失败:6984
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6985 = EMVCO_ERROR_KERNEL - 123; // 选择AID失败:6985
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6A83 = EMVCO_ERROR_KERNEL - 124; // 选择AID失败:6A83
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6A88 = EMVCO_ERROR_KERNEL - 125; // 选择AID失败:6A88
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6400 = EMVCO_ERROR_KERNEL - 126; // 选择AID失败:6400
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6500 = EMVCO_ERROR_KERNEL - 127; // 选择AID失败:6500
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_9001 = EMVCO_ERROR_KERNEL - 128; // 选择AID失败:9001
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6A82 = EMVCO_ERROR_KERNEL - 129; // 选择AID失败:6A82
    public static final int CLSS_KERNEL_ERROR_RF_SELECT_AID_6283 = EMVCO_ERROR_KERNEL - 130; // 选择AID失败:6283
    /**
     * The GPO status-word codes take -90131 through -90143 in the order listed, including 9408,
     * which has no select-AID counterpart.
     */
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6300 = EMVCO_ERROR_KERNEL - 131; // GPO失败:6300
    public static final int CLSS_KERNEL_ERROR_RF_GPO_63C1 = EMVCO_ERROR_KERNEL - 132; // GPO失败:63C1
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6983 = EMVCO_ERROR_KERNEL - 133; // GPO失败:6983
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6984 = EMVCO_ERROR_KERNEL - 134; // GPO失败:6984
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6A81 = EMVCO_ERROR_KERNEL - 135; // GPO失败:6A81
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6A83 = EMVCO_ERROR_KERNEL - 136; // GPO失败:6A83
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6A88 = EMVCO_ERROR_KERNEL - 137; // GPO失败:6A88
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6283 = EMVCO_ERROR_KERNEL - 138; // GPO失败:6283
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6400 = EMVCO_ERROR_KERNEL - 139; // GPO失败:6400
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6500 = EMVCO_ERROR_KERNEL - 140; // GPO失败:6500
    public static final int CLSS_KERNEL_ERROR_RF_GPO_9001 = EMVCO_ERROR_KERNEL - 141; // GPO失败:9001
    public static final int CLSS_KERNEL_ERROR_RF_GPO_9408 = EMVCO_ERROR_KERNEL - 142; // GPO失败:9408
    public static final int CLSS_KERNEL_ERROR_RF_GPO_6A82 = EMVCO_ERROR_KERNEL - 143; // GPO失败:6A82
    /**
     * -90144, the last offset before the fixed literal below. Numbering resumes at 145 two lines
     * down, so the literal uses up no offset.
     */
    public static final int CLSS_KERNEL_ERROR_GPO_82_AIP_LENGTH = EMVCO_ERROR_KERNEL - 144;


    /**
     * A plain literal, not derived from EMVCO_ERROR_KERNEL. It lies outside both the -70000 and
     * -90000 sequences and is unaffected if either base changes.
     */
    public static final int CLSS_KERNEL_ERROR_INVALID_CONTEXT = -200000;  //  AIP/AFL 与 AOSA
    /**
     * -90000 - 145 = -90145, continuing directly from -90144.
     */
    public static final int CLSS_KERNEL_ERROR_9C_NO_PRESENT = EMVCO_ERROR_KERNEL - 145;   //  9C 标记不存在。
    public static final int CLSS_KERNEL_ERROR_BF71_NO_PRESENT = EMVCO_ERROR_KERNEL - 146;   //  BF71 标记不存在。
    public static final int CLSS_KERNEL_ERROR_BF72_NO_PRESENT = EMVCO_ERROR_KERNEL - 147;   //  BF72 标记不存在。
    public static final int CLSS_KERNEL_ERROR_9F37_NO_PRESENT = EMVCO_ERROR_KERNEL - 148;   //  9F37 标记不存在。
    public static final int CLSS_KERNEL_ERROR_9F02_NO_PRESENT = EMVCO_ERROR_KERNEL - 149;   //  9F02 标记不存在。
    public static final int CLSS_KERNEL_ERROR_5F2A_NO_PRESENT = EMVCO_ERROR_KERNEL - 150;   //  5F2A 标记不存在。
    public static final int CLSS_KERNEL_ERROR_9F1A_NO_PRESENT = EMVCO_ERROR_KERNEL - 151;   //  9F1A 标记不存在。
    public static final int CLSS_KERNEL_ERROR_9A_NO_PRESENT = EMVCO_ERROR_KERNEL - 152;   //  9A 标记不存在。
    public static final int CLSS_KERNEL_ERROR_AC_AUTH_APPLI_UNSUPPORT = EMVCO_ERROR_KERNEL - 153;   //  对于应用支持AC型为代理或TC
    /**
     * -90154. Its trailing description matches CLSS_KERNEL_ERROR_GET_DATA_INVALID_FORMAT, but that
     * constant is -90041, so the two stay distinct codes.
     */
    public static final int CLSS_KERNEL_ERROR_GET_DATA = EMVCO_ERROR_KERNEL - 154;   //  获取数据返回无效格式
    public static final int CLSS_KERNEL_ERROR_PUT_DATA = EMVCO_ERROR_KERNEL - 155;   //  发送资源冲突检查命令：卡片返回不可恢复错误
    public static final int CLSS_KERNEL_ERROR_UPDATE_DATA_COMPLETE_TO_TERMINATE = EMVCO_ERROR_KERNEL - 156; // 终端拒绝交易[ODA 失败] / CDCVM  存在：未找到/无效的数据元素2 /无有效 CDCVM
    //             检查
    //         数据丢失：CDCVM 失败
    public static final int CLSS_KERNEL_ERROR_MTOL_TAG_ABSEND = EMVCO_ERROR_KERNEL - 157; //  标签 'DF8106'丢失
    public static final int CLSS_KERNEL_ERROR_CCID_ABSEND = EMVCO_ERROR_KERNEL - 158; //  此卡仅响应子集
    //             卡返回 9F74 标签
    //             缺失 CCID
    //                 请求 EMV 磁条模式交易
    public static final int CLSS_KERNEL_ERROR_CONFIRMATION_CODE_REQUIRED = EMVCO_ERROR_KERNEL - 159; //  'DF8F1F'中的 BIT3 设置为 1。 按“确定”之前就进行
    //               任何制备的数据包换到卡片
    public static final int CLSS_KERNEL_ERROR_CARD_REQUEST_OTHER_INTERFACE = EMVCO_ERROR_KERNEL - 160; //  要求在其他接口尝试同样的金融业务
    /**
     * -90161. The next constant, CLSS_KERNEL_ERROR_NO_UN_IN_DDOL, carries the same description but
     * is -90162.
     */
    public static final int CLSS_KERNEL_ERROR_NONE_DDOL = EMVCO_ERROR_KERNEL - 161; //  终端请求动态数据验证，但无
    //             卡片已返回 DDOL 数据。
    public static final int CLSS_KERNEL_ERROR_NO_UN_IN_DDOL = EMVCO_ERROR_KERNEL - 162; // 终端请求动态数据验证，但无
    //           卡片已返回 DDOL 数据。
    public static final int CLSS_KERNEL_ERROR_INTERNAL_AUTH_CMD_FAIL = EMVCO_ERROR_KERNEL - 163; //    内部身份验证失败 - 否命令发送
    public static final int CLSS_KERNEL_ERROR_INTERNAL_AUTH_INVALID_SW = EMVCO_ERROR_KERNEL - 164; //  内部身份验证失败 - 无效 (SW1 、 SW2)。
    public static final int CLSS_KERNEL_ERROR_INTERNAL_AUTH_RSP_TLV_ANA = EMVCO_ERROR_KERNEL - 165; // 内部身份验证失败 - 响应 TLV  分析错误。
    public static final int CLSS_KERNEL_ERROR_INTERNAL_AUTH_UNEXPECTTAG = EMVCO_ERROR_KERNEL - 166; //  内部身份验证失败 -响应中的标签意外或回显失败。

    // retcode 返回码
    public static final int CLSS_KERNEL_RET_ECHO_CMD = EMVCO_ERROR_KERNEL - 167; // 内部身份验证失败 - 回显 CMD。
    /**
     * The RET_ group shares EMVCO_ERROR_KERNEL and keeps counting from 167 (this one is -90168).
     * By value alone it cannot be told from the error codes: all are negative and in the same
     * range.
     */
    public static final int CLSS_KERNEL_RET_ECHO_INVALID_SW = EMVCO_ERROR_KERNEL - 168; //  内部身份验证失败--呼应无效 SW。
    public static final int CLSS_KERNEL_RET_ECHO_TRANSACTION = EMVCO_ERROR_KERNEL - 169;
    public static final int CLSS_KERNEL_RET_DATE_INVALID = EMVCO_ERROR_KERNEL - 170;
    public static final int CLSS_KERNEL_RET_ONLINE_TAP_UNSUPPORT = EMVCO_ERROR_KERNEL - 171;
    public static final int CLSS_KERNEL_RET_IAD_ABSEND = EMVCO_ERROR_KERNEL - 172;
    public static final int CLSS_KERNEL_RET_AC_DECLINE = EMVCO_ERROR_KERNEL - 173;
    public static final int CLSS_KERNEL_RET_NO_MORE_INFO_HOST_DECLINE = EMVCO_ERROR_KERNEL - 174;
    public static final int CLSS_KERNEL_RET_CARD_APPROVE_HOST_DECLINE = EMVCO_ERROR_KERNEL - 175;
    /**
     * -90176. Although named as an approval, it is negative and in the same range as the failures,
     * so a plain "less than zero" check treats it as an error.
     */
    public static final int CLSS_KERNEL_RET_HOST_APPROVE = EMVCO_ERROR_KERNEL - 176;
    public static final int CLSS_KERNEL_RET_UNABLE_GO_ONLINE = EMVCO_ERROR_KERNEL - 177;
    public static final int CLSS_KERNEL_RET_TORN_ACCOUNT_DATA_NOT_EQUAL = EMVCO_ERROR_KERNEL - 178;
    public static final int CLSS_KERNEL_RET_TORN_LEGACY_CARD = EMVCO_ERROR_KERNEL - 179;
    public static final int CLSS_KERNEL_RET_ONLINE_FAIL = EMVCO_ERROR_KERNEL - 180;
    public static final int CLSS_KERNEL_RET_ICC_DATA_MISSING = EMVCO_ERROR_KERNEL - 181;
    public static final int CLSS_KERNEL_RET_DATE_FORMAT_ERROR = EMVCO_ERROR_KERNEL - 182;
    /**
     * -90183, the most negative derived kernel code. By name it belongs with the select-AID
     * status-word group at -90119 to -90130, but its value follows the RET_ group.
     */
    public static final int CLSS_KERNEL_RET_RF_SELECT_AID_6A81 = EMVCO_ERROR_KERNEL - 183; // 选择AID失败:6A81
}
