/*
 * Stand-in for: the licence library that checks a signed authorization (licence) file against a
 * certificate and reads its TLV elements. On this host it ALWAYS refuses: the signature check
 * answers a non-zero code (callers take only 0 as verified) and no element is ever given out, so
 * the licence and activation checks stay in force.
 */
package com.verifylicenselib;

public class VerifyLicenseApi {
    /** Answer of VerifyInterfaceAuthorizationDataEx: the file is not accepted. */
    public static final int REFUSED = -1;

    public int VerifyInterfaceAuthorizationDataEx(String filePath, byte[] certificate) {
        return REFUSED;
    }

    /** @return the element's value, or null when the file gives none (always, here) */
    public byte[] getAuthorizationTlvFileElement(String filePath, int tag) {
        return null;
    }
}
