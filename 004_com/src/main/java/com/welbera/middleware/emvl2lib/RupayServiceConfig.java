/*
 * Groups the settings for one service: the service ID, the PRMiss bytes, qualifier and data
 * arrays, a legacy key with its check value, and an array of RupayPRMacqNonLegacy key records.
 * Every accessor stores or returns the reference unchanged, with no copy, no length check and no
 * link between a key and its check value. Fields stay null until set.
 */
package com.welbera.middleware.emvl2lib;

public class RupayServiceConfig {

    public byte[] getSer_ID() {
        return Ser_ID;
    }

    public void setSer_ID(byte[] ser_ID) {
        Ser_ID = ser_ID;
    }

    public byte[] getPRMiss() {
        return PRMiss;
    }

    public void setPRMiss(byte[] PRMiss) {
        this.PRMiss = PRMiss;
    }

    private byte[] Ser_ID;
    private byte[] PRMiss;
    private byte[] Service_qualifier;
    private byte[] Service_data;
    public byte[] getService_qualifier() {
        return Service_qualifier;
    }

    public void setService_qualifier(byte[] service_qualifier) {
        Service_qualifier = service_qualifier;
    }

    public byte[] getService_data() {
        return Service_data;
    }

    public void setService_data(byte[] service_data) {
        Service_data = service_data;
    }

    public byte[] getPRMacqKey_Legacy() {
        return PRMacqKey_Legacy;
    }

    /**
     * Setting a new legacy key neither clears nor recomputes PRMacqKCV_Legacy, so the two match
     * only when both are set together.
     */
    public void setPRMacqKey_Legacy(byte[] PRMacqKey_Legacy) {
        this.PRMacqKey_Legacy = PRMacqKey_Legacy;
    }

    public byte[] getPRMacqKCV_Legacy() {
        return PRMacqKCV_Legacy;
    }

    public void setPRMacqKCV_Legacy(byte[] PRMacqKCV_Legacy) {
        this.PRMacqKCV_Legacy = PRMacqKCV_Legacy;
    }

    /**
     * Returns null until setPrMacqNonLegacies has been called.
     */
    public RupayPRMacqNonLegacy[] getPrMacqNonLegacies() {
        return prMacqNonLegacies;
    }

    /**
     * Stores the array itself, so later changes through the caller's reference show up here, and a
     * null element is not rejected.
     */
    public void setPrMacqNonLegacies(RupayPRMacqNonLegacy[] prMacqNonLegacies) {
        this.prMacqNonLegacies = prMacqNonLegacies;
    }

    /**
     *
     * RUPAY Legacy PRMACQ key
     *
     * */
    private byte[] PRMacqKey_Legacy;

    /**
     *
     * RUPAY Legacy PRMACQ key check value
     *
     * */
    private byte[] PRMacqKCV_Legacy;

    private RupayPRMacqNonLegacy[] prMacqNonLegacies;
}
