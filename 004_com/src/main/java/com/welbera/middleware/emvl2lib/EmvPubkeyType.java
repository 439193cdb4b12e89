package com.welbera.middleware.emvl2lib;

/**
 * Kind of a CA public key: RSA, SM2, or not yet known.
 */
public enum EmvPubkeyType {
    EMV_PK_UNKNOW, EMV_PK_RSA, EMV_PK_SM2
}
