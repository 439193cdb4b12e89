/*
 * Holds one decoded transaction-log entry, filled by LogConvert through its setters, and formats
 * it for display. Amounts are stored in minor units, which toString and toSimpleString print with
 * two decimal places.
 */
package com.lordador.clssConvert;

import com.evretec.utils.HexDump;

public class LogInfo {
    private String date;
    private String time;
    /**
     * Minor units, so 12345 means 123.45.
     */
    private long amount;
    private long otherAmount;
    /**
     * The setters store the arrays they are given without copying them, so a caller's later
     * changes show here.
     */
    private byte[] countryCode;
    private byte[] currencyCode;
    private byte transType;
    private byte[] ATC;

    public void setTransType(byte transType) {
        this.transType = transType;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setATC(byte[] ATC) {
        this.ATC = ATC;
    }

    public void setCountryCode(byte[] countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrencyCode(byte[] currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setOtherAmount(long otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public byte getTransType() {
        return transType;
    }

    public long getAmount() {
        return amount;
    }

    public byte[] getATC() {
        return ATC;
    }

    public byte[] getCountryCode() {
        return countryCode;
    }

    public byte[] getCurrencyCode() {
        return currencyCode;
    }

    public long getOtherAmount() {
        return otherAmount;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        // amount/100 gives the whole part, and amount/10%10 and amount%10 give the two decimal
        // digits, so 12345 prints 123.45元. otherAmount is not printed.
        return "交易日期:"+date +"\r\n" +
                "交易时间"+time +"\r\n" +
                "交易金额:"+amount /100+ "." + amount/10%10 + "" + amount%10 + "元\r\n" +
                "货币代码:"+ HexDump.toHexString(currencyCode) +"\r\n" +
                "国家代码:"+ HexDump.toHexString(countryCode) +"\r\n" +
                "交易类型代码:"+ transType +"\r\n"+
                "交易ATC:"+ HexDump.toHexString(ATC);
    }

    public String toSimpleString(){
        // Date and time are joined with a space, followed by the amount in the same format as
        // toString.
        return "交易时间:"+date +" " +time+
                " 交易金额:"+amount /100+ "." + amount/10%10 + "" + amount%10 + "元";
    }

}
