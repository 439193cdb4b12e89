/*
 * Holds what one contactless card query returned: type, status, serial number, ATQA and extra info
 * bytes, plus a mode, a uid and a detail code filled in through setters. Arrays are stored by
 * reference as given, so a caller that changes them changes this object.
 */
package com.evretec.smartposapi.card.rf;

public class RFSearchResultInfo {
    private byte cardType;

    public RFSearchResultInfo(byte cardType, byte cardStatus, byte[] serialNumber, byte[] aTQA,
                              byte[] info) {
        this.cardType = cardType;
        this.cardStatus = cardStatus;
        this.serialNumber = serialNumber;
        ATQA = aTQA;
        this.info = info;
    }

    /**
     * Stays 0 until setCardTypeDetail is called; UltralightDriver treats 0 as not yet classified
     * and derives a value from the ATQA.
     */
    private int cardTypeDetail;
    private byte cardStatus;
    private byte[] serialNumber;
    private byte[] ATQA;
    private byte[] info;
    /**
     * UltralightDriver compares this with "01" to decide whether a type B card needs readCardApdu
     * before its probe.
     */
    private String cardMode;
    private String uid;

    /**
     * This constructor leaves cardType at 0 until setCardType is called.
     */
    public RFSearchResultInfo(byte cardStatus, byte[] serialNumber, byte[] aTQA, byte[] info) {
        this.cardStatus = cardStatus;
        this.serialNumber = serialNumber;
        ATQA = aTQA;
        this.info = info;
    }

    public RFSearchResultInfo() {
        super();
    }

    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public byte[] getATQA() {
        return ATQA;
    }

    public byte[] getInfo() {
        return info;
    }

    public byte getCardType() {
        return cardType;
    }

    public byte getCardStatus() {
        return cardStatus;
    }


    public String getCardMode() {
        return cardMode;
    }

    public String getUid() {
        return uid;
    }

    public int getCardTypeDetail() {
        return cardTypeDetail;
    }

    public void setCardTypeDetail(int cardTypeDetail) {
        this.cardTypeDetail = cardTypeDetail;
    }

    public void setCardType(byte cardType) {
        this.cardType = cardType;
    }

    public void setCardStatus(byte cardStatus) {
        this.cardStatus = cardStatus;
    }

    public void setSerialNumber(byte[] serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setATQA(byte[] aTQA) {
        ATQA = aTQA;
    }

    public void setInfo(byte[] info) {
        this.info = info;
    }

    public void setCardMode(String cardMode) {
        this.cardMode = cardMode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
