package evretec.middleware.emvl2lib;

/**
 * Kind of an EMV CA public key.
 */
public enum EmvPubkeyType {
	EMV_PK_UNKNOW, EMV_PK_RSA, EMV_PK_SM2
}
