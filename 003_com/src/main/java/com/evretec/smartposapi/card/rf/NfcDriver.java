/*
 * Polls the contactless reader for an ISO14443-4 card on a background thread and reports the card
 * through a callback, alongside plain power-on, APDU exchange, power-off and card-presence calls.
 * The caller sets a callback with setRfSearchCallback and then calls startSearchCard. That starts
 * one NfcSearchThread, which calls searchRFCard about once a second for as long as rfOpen,
 * isStartSearch and its own registration as searchCardThread all hold. A success, a non-timeout
 * error, nfcPowerOff or stopSearch clears the shared state, and the thread then leaves its loop.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.mifare.NfcCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.utils.Log;

/**
 * NfcDriver ISO14443 4协议 ——>Apdu协议
 */
public class NfcDriver {

    private static NfcDriver self = null;

    private static final String TAG = "NfcDriver.class";
    /*
    卡类型：
    0x00：接触式卡
    0x01：非接触式卡
    0x02：第1个SAM卡
    0x03：第2个SAM卡
    0x04：第3个SAM卡
    0x05：第4个SAM卡
    */
    public final static byte CARD_TYPE_RF_NFC = 0x01;
    /*
    操作成功
    */
    public final static int SUCCESS = 0;
    /*
    操作失败*/
    public final static int FAIL = -1;

    /*是否启用非接触卡电机*/
    private boolean rfOpen=false;
    /*是否启用开卡流程*/
    private boolean isStartSearch=false;

    /*非接开卡器开卡线程*/
 private NfcSearchThread searchCardThread=null;
 /**
  * A success or nfcPowerOff clears this callback, so later searches report nothing until
  * setRfSearchCallback is called again.
  */
 private NfcSearchCallback nfcSearchCallback=null;

    private NfcDriver(){};


    public static NfcDriver getInstance(){
        if(self == null){
            synchronized (NfcDriver.class){
                if(self == null) {
                    self = new NfcDriver();
                }
            }
        }
        return self;
    }

    /**
     * 非接上电
     * @param cardSlot 卡类型
     * @return true：成功；false：失败
     * @throws SDKException IO异常
     */
    public boolean nfcPowerOn(byte cardSlot) throws SDKException{
        return NfcCommand.getInstance().nfcPowerOn(cardSlot);
    }

    public  NfcCommInfo nfcComm(byte cardSlot, byte[] data) throws SDKException{
        return NfcCommand.getInstance().nfcComm(cardSlot, data);
    }

    /**
     * 非接下电
     * @param cardSlot 卡类型
     * @return true：成功；false：失败
     * @throws SDKException IO异常
     */
    public boolean nfcPowerOff(byte cardSlot) throws SDKException{
        // Clearing rfOpen makes a running search thread stop at its next pass.
        rfOpen=false;
        nfcSearchCallback=null;
        return NfcCommand.getInstance().nfcPowerOff(cardSlot);
    }
    /**
     * 查找非接触卡
     * @param cardType 卡片类型，4：非接触卡
     */
    public synchronized void startSearchCard(int cardType) {
        // Only the bit with value 4 turns the search on. For example, cardType 6 (binary 110) sets
        // rfOpen, while cardType 2 does not, and then the thread started below clears the search
        // state and exits on its first pass unless rfOpen was already true.
        if((cardType & 4) == 4){
            rfOpen = true;
        }

        // A second call while a thread is still registered only updates rfOpen and starts no new
        // thread.
        if(searchCardThread == null){
            isStartSearch = true;
            searchCardThread = new NfcSearchThread();
            searchCardThread.start();
        }

    }

    /**
     * 查找非接触卡，结果通过回调返回
     */
    private void searchRFCard() {


        try {
            Log.d(TAG, "searchRFCard--");
            RFSearchResult rs = NfcCommand.getInstance().searchRFCard(CARD_TYPE_RF_NFC);
            // If no card is returned or no callback is set, rfOpen is left unchanged and the
            // thread keeps polling.
            if(rs != null && nfcSearchCallback != null){
                nfcSearchCallback.onSearchResult(SUCCESS, rs.getCaryType(), rs.getSNR(), rs.getATQA(), rs.getInfo());
                // Clearing rfOpen after a success ends the polling loop at its next check.
                rfOpen = false;
                nfcSearchCallback=null;
            }

        }catch (SDKException sdkException){
            Log.e(TAG, "searchRFCard error:"+sdkException.toString());
            sdkException.printStackTrace();
             // A timeout or empty-response error keeps rfOpen true, so polling continues. Any
             // other error stops polling and reports FAIL with type 0 and null data.
             if(SDKException.TERMINAL_CMD_RSP_CODE_ERR_TIMEOUT[0].equals(sdkException.getErrCode()) || SDKException.COMMUNICATE_ERR_RESULT_NULL[0].equals(sdkException.getErrCode())){
                 rfOpen=true;

             }else {
                 rfOpen = false;
                 if(nfcSearchCallback != null)
                     nfcSearchCallback.onSearchResult(FAIL, 0, null, null,null);
             }

            }catch (Exception e){
            rfOpen = false;
            if(nfcSearchCallback != null)
                nfcSearchCallback.onSearchResult(FAIL, 0, null, null,null);

        }

    }

    private void endSearch(){
        rfOpen = false;
        isStartSearch = false;
        searchCardThread = null;
    }

    /**
     * 停止寻卡动作
     */
    public void stopSearch(int cardType){
        Log.e("NfcDriver.class", "NfcDriver.class stopSearch excute");
        rfOpen = false;
        isStartSearch = false;
        // The thread checks that searchCardThread is itself, so setting it to null here makes the
        // running thread leave its loop after its current sleep.
        searchCardThread = null;

    }

    public void closeCardReader(){
    }

    /**
     * 设置寻取非接触卡结果回调函数
     */
    public void setRfSearchCallback(NfcSearchCallback callback){
        nfcSearchCallback = callback;
    }


    /**
     * 非接触卡查找线程
     */
    private class NfcSearchThread extends Thread {

        @Override
        public void run(){
            // The loop also ends when a newer thread has replaced this one as searchCardThread.
            while (isStartSearch && searchCardThread == this) {

                Log.d(TAG, "SearchCardThread  rfOpen:"+rfOpen);
                if(!rfOpen){
                    isStartSearch = false;
                    searchCardThread = null;
                }

                if(!rfOpen){
                    break;
                }
                searchRFCard();

                try {
                    // Stop requests are seen only after this one-second sleep.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 查询某个卡槽是否已经插卡
     * @param card_slot 卡槽类型
     * @return true:卡槽中已有卡 false:卡槽中无卡
     */
    public boolean nfcCardexist(byte card_slot) throws SDKException{
        return NfcCommand.getInstance().nfcCardexist(card_slot);
    }


}
