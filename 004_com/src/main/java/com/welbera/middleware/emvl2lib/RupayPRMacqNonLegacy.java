/*
 * Holds one non-legacy key record, made of an index byte plus key and key-check-value arrays, each
 * stored and returned by reference without checks; RupayServiceConfig keeps an array of these
 * records.
 */
package com.welbera.middleware.emvl2lib;

public class RupayPRMacqNonLegacy {

    /**
     *
     * RUPAY Non-Legacy PRMACQ key index
     *
     * */
    private byte PRMacq_Index;

    /**
     *
     * RUPAY Non-Legacy PRMACQ key check value
     *
     * */
    private byte[] PRMacq_KCV;

    /**
     *
     * RUPAY Non-Legacy PRMACQ key
     *
     * */
    private byte[] PRMacq_Key;



    public byte[] getPRMacq_KCV() {
        return PRMacq_KCV;
    }

    public byte getPRMacq_Index() {
        return PRMacq_Index;
    }

    /**
     * Any byte is accepted as the index, and nothing here checks that it is unique among the
     * records held by one RupayServiceConfig.
     */
    public void setPRMacq_Index(byte PRMacq_Index) {
        this.PRMacq_Index = PRMacq_Index;
    }

    public void setPRMacq_KCV(byte[] PRMacq_KCV) {
        this.PRMacq_KCV = PRMacq_KCV;
    }

    public byte[] getPRMacq_Key() {
        return PRMacq_Key;
    }

    /**
     * The key and its check value are set separately, and nothing here verifies that they belong
     * together.
     */
    public void setPRMacq_Key(byte[] PRMacq_Key) {
        this.PRMacq_Key = PRMacq_Key;
    }

}
