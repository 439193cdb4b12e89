/*
 * Polls the contactless reader on a background thread until a card is found, the timeout passes or
 * a reader call fails, and reports the outcome through OnRfCardSearchCallback. searchCard runs one
 * SearchThread at a time. The thread queries card status every 100 ms through NfcCardCommand and
 * refines the reported type for 0x44 and type B cards. When the reader gave no type detail, it
 * fills one in from the ATQA. It also arms NonContactCardTimer so the RF card is closed after a
 * set time. The nested classes hold the byte and int codes used by reader replies and by the
 * callback.
 */
package com.evretec.smartposapi.card;

import android.os.SystemClock;

import com.evretec.command.nfc.NfcCardCommand;
import com.evretec.smartposapi.card.rf.RFSearchResultInfo;
import com.evretec.smartposapi.device.usagerecord.UsageRecordManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

public class CardReader2 {

  /**
   * Bit fields that make up the RFCardType codes. The family sits in bits 16 to 23, the variant in
   * bits 8 to 15 and the MFP level in bits 0 to 7, with A/B/F in the top byte. For example,
   * ISO14443_CARD_TYPEA_MFP_X2K_SL3 0x01080108 is 0x01000000 | MFP 0x00080000 | X2K 0x0100 | SL3
   * 0x08. Likewise NTAG213 0x01400100 is 0x01000000 | NTAG 0x00400000 | 0x0100.
   */
  private static final int ISO14443_CARD_TYPE_EMVCO = 0x00010000;
  private static final int ISO14443_CARD_TYPE_ISO = 0x00020000;
  private static final int ISO14443_CARD_TYPE_MFC = 0x00040000;
  public static final int ISO14443_CARD_TYPE_MFP = 0x00080000;
  private static final int ISO14443_CARD_TYPE_MFUL = 0x00100000;
  private static final int ISO14443_CARD_TYPE_MFDF = 0x00200000;
  private static final int ISO14443_CARD_TYPE_NTAG = 0x00400000;
  private static final int ISO14443_CARD_TYPE_MFC_S50 = 0x0100;
  private static final int ISO14443_CARD_TYPE_MFC_S70 = 0x0200;
  private static final int ISO14443_CARD_TYPE_MFP_X2K = 0x0100;
  private static final int ISO14443_CARD_TYPE_MFP_X4K = 0x0200;
  private static final int ISO14443_CARD_TYPE_MFP_S2K = 0x0400;
  private static final int ISO14443_CARD_TYPE_MFP_S4K = 0x0800;
  private static final int ISO14443_CARD_TYPE_MFP_SL0 = 0x01;
  private static final int ISO14443_CARD_TYPE_MFP_SL1 = 0x02;
  private static final int ISO14443_CARD_TYPE_MFP_SL2 = 0x04;
  private static final int ISO14443_CARD_TYPE_MFP_SL3 = 0x08;
  private static final int ISO14443_CARD_TYPE_MFUL_NANO = 0x0100;
  private static final int ISO14443_CARD_TYPE_MFUL_EV1_48 = 0x0200;
  private static final int ISO14443_CARD_TYPE_MFUL_EV1_128 = 0x0400;
  private static final int ISO14443_CARD_TYPE_MFUL_C = 0x0800;
  private static final int ISO14443_CARD_TYPE_MFDF_EV1 = 0x0100;
  private static final int ISO14443_CARD_TYPE_NTAG_213 = 0x0100;
  private static final int ISO14443_CARD_TYPE_NTAG_215 = 0x0200;
  private static final int ISO14443_CARD_TYPE_NTAG_216 = 0x0400;

  /**
   * Created lazily under the class lock on first call. Later calls return the same instance, which
   * holds the single search thread field.
   */
  private static CardReader2 INSTANCE;

  public static CardReader2 getInstance() {
    if (INSTANCE == null) {
      synchronized (CardReader2.class) {
        if (INSTANCE == null) {
          INSTANCE = new CardReader2();
        }
      }
    }
    return INSTANCE;
  }

  private CardReader2() {
  }

  /**
   * 启动卡查找线程
   *
   * @param timeout_sec timeout_sec 超时 (0=不超时)
   */
  public void searchCard(int timeout_sec, OnRfCardSearchCallback callback) {
    // A new search starts only when no earlier thread exists or the earlier one has finished.
    // While one is running, the call is ignored and the new callback is never invoked.
    if (mSearchCardThread == null || !mSearchCardThread.isAlive()) {
      // timeout_sec becomes milliseconds, so 5 gives 5000. Zero or negative becomes
      // Long.MAX_VALUE, which the elapsed-time check in run can never exceed, so the search runs
      // until a card is found or a call fails.
      long timeoutMillis = timeout_sec * 1000;
      if (timeoutMillis <= 0) {
        timeoutMillis = Long.MAX_VALUE;
      }
      mSearchCardThread = new SearchThread(callback, timeoutMillis);
      mSearchCardThread.start();
    }
  }

  private SearchThread mSearchCardThread;

  /**
   * Each instance performs one search. running is cleared only by the thread itself, after a
   * timeout, a detected card or an exception, and the loop ends at its next check.
   */
  private static class SearchThread extends Thread {
    private boolean running = true;

    private void requestStop() {
      running = false;
    }

    private OnRfCardSearchCallback callback;
    private long timeoutMillis;

    public SearchThread(OnRfCardSearchCallback callback, long timeoutMillis) {
      this.callback = callback;
      this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
      // The start time comes from the monotonic elapsedRealtime clock, so wall-clock changes don't
      // shift the timeout. The find counter is bumped once per search, not once per poll.
      long currentTimeMillis = SystemClock.elapsedRealtime();
      UsageRecordManager.getInstance().updateUsage(UsageRecordManager.RFCARD_FIND_COUNTS, 1);
      while (running) {
        // Checked before every poll, so a timeout reports RESULT_TIMEOUT with null info and leaves
        // without another reader call.
        if (SystemClock.elapsedRealtime() - currentTimeMillis > timeoutMillis) {
          requestStop();
          if (callback != null) {
            callback.onSearchResult(SearchResult.RESULT_TIMEOUT, null);
          }
          break;
        }
        try {
          RFSearchResultInfo searchCard =
              NfcCardCommand.getInstance().queryCardStatus((byte) 0, (byte) 1, true);
          // Any status other than DETECTED_CARD counts as no card yet, and the loop sleeps and
          // polls again.
          if (searchCard.getCardStatus() == RfCardState.DETECTED_CARD) {
            // Stopping here makes this pass the last one; the result is still reported below in
            // the same pass.
            requestStop();
            byte rfCardType = searchCard.getCardType();

            // 68 is 0x44, the value of RfSearchCardType.CARD_TYPE_M1. The last info byte is
            // tested: bit2 is read from bit 3, bit4 from bit 5, bit5 from bit 6 and bit6 from bit
            // 7. If any of them is set, the RF field is powered off and the status is queried
            // again, with 0 as the second argument, before reporting. For example, re = 0x08 sets
            // bit2, while re = 0x00 skips this step, as does a null or empty info array.
            if (rfCardType == 68) {
              if (null != searchCard.getInfo() && searchCard.getInfo().length > 0) {
                byte re = searchCard.getInfo()[searchCard.getInfo().length - 1];
                Log.d("m1Path", "re =" + re);
                byte bit2 = (byte) ((re >> 3) & 0x01);
                byte bit4 = (byte) ((re >> 5) & 0x01);
                byte bit5 = (byte) ((re >> 6) & 0x01);
                // re is a signed byte widened with sign extension, so (re >> 7) & 0x01 is 1
                // exactly when re is negative, i.e. when its top bit is set.
                byte bit6 = (byte) ((re >> 7) & 0x01);
                Log.d("m1Path", "bit2 = " + bit2);
                Log.d("m1Path", "bit4 = " + bit4);
                Log.d("m1Path", "bit5 = " + bit5);
                Log.d("m1Path", "bit6 = " + bit6);
                if (bit2 == 1 || bit4 == 1 || bit5 == 1 || bit6 == 1) {
                  NfcCardCommand.getInstance().powerOff2((byte) 1);
                  NfcCardCommand.getInstance().queryCardStatus((byte) 0, (byte) 0,
                      true);
                  rfCardType = RfSearchCardType.CARD_TYPE_M1;
                }

              }


            } else if (rfCardType == RfSearchCardType.CARD_TYPE_B) {
              try {
                // Cards not already in ISO 14443-4 mode get readCardApdu before the probe command
                // is sent.
                if (!CardMode.ISO_CARD_MODE_14443_4.equals(searchCard.getCardMode())) {
                  NfcCardCommand.getInstance().readCardApdu();
                }
                // This 3-minute alarm is replaced by the 30-second one set below.
                // NonContactCardTimer reuses one PendingIntent, and AlarmManager drops an earlier
                // alarm for the same PendingIntent.
                NonContactCardTimer.start(NonContactCardTimer.TIME_3_MINUTES);
                byte[] transmit =
                    NfcCardCommand.getInstance()
                        .transmit((byte) 1, StringUtil.hexStr2Bytes("0036000008"));
                // A non-null reply to the probe reclassifies the card as CARD_TYPE_ID. A null
                // reply, or any exception (which is swallowed), keeps CARD_TYPE_B.
                if (transmit != null) {
                  rfCardType = RfSearchCardType.CARD_TYPE_ID;
                }
              } catch (Exception e) {
              }
            }
            // Every detected card arms the 30-second close alarm, even when no callback is set.
            NonContactCardTimer.start(NonContactCardTimer.TIME_30_SECOND);
            if (callback != null) {
              // The possibly refined type is written back into the result before it is handed to
              // the callback.
              searchCard.setCardType(rfCardType);
              // When the reader gave no type detail, the ATQA hex string picks one. "4400" maps to
              // Ultralight nano and "4403" to MFDF EV1; anything else stays UNKNOWN.
              if (searchCard.getCardTypeDetail() == RFCardType.ISO14443_CARD_TYPE_UNKNOWN) {
                if ("4400".equals(StringUtil.byte2HexStr(searchCard.getATQA()))) {
                  searchCard.setCardTypeDetail(RFCardType.CARD_TYPE_MIFARE_ULTRALIGHT_NANO);
                } else if ("4403"
                    .equals(StringUtil.byte2HexStr(searchCard.getATQA()))) {
                  searchCard.setCardTypeDetail(RFCardType.ISO14443_CARD_TYPEA_MFDF_EV1);
                } else {
                  searchCard.setCardTypeDetail(RFCardType.ISO14443_CARD_TYPE_UNKNOWN);
                }
              }
              // The success counter moves only when a callback exists to receive the card.
              UsageRecordManager.getInstance().updateUsage(UsageRecordManager.RFCARD_SUCC_FIND_COUNTS, 1);
              callback.onSearchResult(SearchResult.RESULT_SUCCESS, searchCard);
            }
          }

        } catch (Exception e) {
          // Any failure while polling or refining ends the search with RESULT_FAIL and null info;
          // no retry is made.
          e.printStackTrace();
          requestStop();
          if (callback != null) {
            callback.onSearchResult(SearchResult.RESULT_FAIL, null);
          }
        }
        try {
          // The 100 ms pause sets the poll rate. An interrupt only prints a trace and does not end
          // the loop.
          Thread.sleep(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 查找卡回调
   */
  public interface OnRfCardSearchCallback {

    /**
     * result is a SearchResult code. From SearchThread, rfSearchResultInfo is non-null only with
     * RESULT_SUCCESS.
     */
    void onSearchResult(int result, RFSearchResultInfo rfSearchResultInfo);
  }

  public static final class SearchCardType {

    /**
     * 磁卡
     */
    public static final byte MAGNETIC_CARD = 0x01;
    /**
     * IC卡
     */
    public static final byte IC_CARD = 0x02;

    /**
     * 磁卡和IC卡
     */
    public static final byte MAGNETIC_AND_IC_CARD = 0x03;
    /**
     * 非接触卡
     */
    public static final byte CONTRACLESS_CARD = 0x04;

    /**
     * 磁卡和非接触卡
     */
    public static final byte CONTACLESS_AND_MAGNETIC_CARD = 0x05;

    /**
     * 非接触卡和IC卡
     */
    public static final byte CONTACLESS_AND_IC_CARD = 0x06;

    /**
     * 无限制（磁卡，IC卡，非接触卡）
     */
    public static final byte CONTACLESS_AND_MAGNETIC_AND_IC_CARD = 0x07;
  }


  /**
   * 查卡结果
   */
  public static final class SearchResult {

    /**
     * 查到卡
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * 没有查到卡
     */
    public static final int RESULT_TIMEOUT = 1;

    /**
     * 查到了未知的卡
     */
    public static final int RESULT_FIND_UNKONW_CARD = 2;

    /**
     * SearchThread reports RESULT_SUCCESS, RESULT_TIMEOUT and this code, which it uses when a
     * reader call throws.
     */
    public static final int RESULT_FAIL = -1;
  }


  /**
   * 非接触卡状态
   */
  public static final class RfCardState {

    /**
     * 检测到卡
     */
    public static final byte DETECTED_CARD = 0x04;

    /**
     * 未检测到卡
     */
    public static final byte NO_DETECTED_CARD = (byte) 0xff;
  }

  /**
   * 搜寻到的卡的类型
   */
  public static final class RfSearchCardType {

    /**
     * CARD_TYPE_F:Felica卡
     */
    public static final byte CARD_TYPE_F = 0x04;

    /**
     * CARD_TYPE_A：14443 A卡
     */
    public static final byte CARD_TYPE_A = 0x14;

    /**
     * CARD_TYPE_B：14443 B卡
     */
    public static final byte CARD_TYPE_B = 0x24;

    /**
     * CARD_TYPE_M1：M1卡
     */
    public static final byte CARD_TYPE_M1 = 0x44;

    /**
     * CARD_TYPE_ID：ID卡
     */
    public static final byte CARD_TYPE_ID = 0x11;

    /**
     * 有多张卡
     */
    public static final byte CARD_TYPE_CONFLICT = (byte) 0x84;

    /**
     * 未知卡
     */
    public static final byte CARD_TYPE_UNKNOWN = (byte) 0xff;


  }


  /**
   * 卡的类型：IC卡，RF卡，PSAM卡
   */
  public static final class CardType {

    /**
     * 接触式IC卡
     */
    public static final byte IC_CARD = 0x00;

    /**
     * PSAM1卡
     */
    public static final byte PSAM1 = 0x01;

    /**
     * PSAM2卡
     */
    public static final byte PSAM2 = 0x02;

    /**
     * RF卡(AB 卡)
     */
    public static final byte RF_CARD_AB = 0x04;


  }

  public final static class CardActivityMode {

    public final static byte RFID_MODE_EMVCO_EMV = 0;
    public final static byte RFID_MODE_ISO_ISO = 1;
    public final static byte RFID_MODE_AUTO = 2;

  }

  /**
   * 卡片激活类型
   */
  public static final class CardActivityType {

    public static final byte ACTIVITY_CARD = 0x00;
    public static final byte CHECK_CARD = 0x01;
  }

  /**
   * 卡片模式 (CARD_STATUS)
   */
  public static final class CardMode {

    /**
     * Compared against the reader's card mode string in the type B branch; only "01" skips
     * readCardApdu.
     */
    public static final String ISO_CARD_MODE_14443_3 = "00";
    public static final String ISO_CARD_MODE_14443_4 = "01";
  }

  /**
   * 卡片类型(卡片状态)（CARD_TYPE）
   */
  public static final class RFCardType {

    /**
     * Zero means the reader gave no detail, which triggers the ATQA lookup in SearchThread.
     */
    public static final int ISO14443_CARD_TYPE_UNKNOWN = 0x00; //未知卡
    public static final int ISO14443_CARD_TYPEA = 0x01000000; //非接触卡-A卡
    public static final int ISO14443_CARD_TYPEB = 0x02000000; //非接触卡-B卡
    public static final int ISO14443_CARD_TYPEF = 0x04000000; //非接触卡-F卡
    public static final int ISO14443_CARD_TYPEA_EMVCO = 0x01010000; //A卡 EMVCO
    public static final int ISO14443_CARD_TYPEB_EMVCO = 0x02010000; //B卡 EMVCO
    public static final int ISO14443_CARD_TYPEA_ISO = 0x01020000; //A卡 ISO
    public static final int ISO14443_CARD_TYPEB_ISO = 0x02020000; //B卡 ISO
    public static final int ISO14443_CARD_TYPEA_MFC_S50 = 0x01040100; // A卡 MFC S50
    public static final int ISO14443_CARD_TYPEA_MFC_S70 = 0x01040200; // A卡 MFC S70
    //A卡-MFP-X2K-SL0
    public static final int ISO14443_CARD_TYPEA_MFP_X2K_SL0 = 0x01080101;
    //A卡-MFP-X2K-SL1
    public static final int ISO14443_CARD_TYPEA_MFP_X2K_SL1 = 0x01080102;
    //A卡-MFP-X2K-SL2
    public static final int ISO14443_CARD_TYPEA_MFP_X2K_SL2 = 0x01080104;
    //A卡-MFP-X2K-SL3
    public static final int ISO14443_CARD_TYPEA_MFP_X2K_SL3 = 0x01080108;

    //A卡-MFP-X4K-SL0
    public static final int ISO14443_CARD_TYPEA_MFP_X4K_SL0 = 0x01080201;
    //A卡-MFP-X4K-SL1
    public static final int ISO14443_CARD_TYPEA_MFP_X4K_SL1 = 0x01080202;
    //A卡-MFP-X4K-SL2
    public static final int ISO14443_CARD_TYPEA_MFP_X4K_SL2 = 0x01080204;
    //A卡-MFP-X4K-SL3
    public static final int ISO14443_CARD_TYPEA_MFP_X4K_SL3 = 0x01080208;

    //A卡-MFP-S2K-SL0
    public static final int ISO14443_CARD_TYPEA_MFP_S2K_SL0 = 0x01080401;
    //A卡-MFP-S2K-SL1
    public static final int ISO14443_CARD_TYPEA_MFP_S2K_SL1 = 0x01080402;
    //A卡-MFP-S2K-SL3
    public static final int ISO14443_CARD_TYPEA_MFP_S2K_SL3 = 0x01080408;

    //A卡-MFP-S4K-SL0
    public static final int ISO14443_CARD_TYPEA_MFP_S4K_SL0 = 0x01080801;
    //A卡-MFP-S4K-SL1
    public static final int ISO14443_CARD_TYPEA_MFP_S4K_SL1 = 0x01080802;
    //A卡-MFP-S4K-SL3
    public static final int ISO14443_CARD_TYPEA_MFP_S4K_SL3 = 0x01080808;

    public static final int ISO14443_CARD_TYPEA_NTAG213_TYPE = 0x01400100;
    public static final int ISO14443_CARD_TYPEA_NTAG215_TYPE = 0x01400200;
    public static final int ISO14443_CARD_TYPEA_NTAG216_TYPE = 0x01400400;

    //超轻卡系类
    public static final int CARD_TYPE_MIFARE_ULTRALIGHT_NANO = 0x01100100;
    public static final int CARD_TYPE_MIFARE_ULTRALIGHT_EV1_48 = 0x01100200;
    public static final int CARD_TYPE_MIFARE_ULTRALIGHT_EV1_128 = 0x01100400;

    //A卡-MFDF-EV1
    public static final int ISO14443_CARD_TYPEA_MFDF_EV1 = 0x01200100;

  }
}
