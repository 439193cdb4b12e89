package com.lordador.clsskernel;

/**
 * Host stand-in: kind of a contactless CA public key.
 */
public enum ClssPubkeyType {
	EMV_PK_UNKNOW, EMV_PK_RSA, EMV_PK_SM2
}
