package com.lordador.clsskernel;

/**
 * Host stand-in: a contactless CA public key of a given type.
 */
public class ClssPubkey {
	private ClssPubkeyType mType = ClssPubkeyType.EMV_PK_UNKNOW;

	public ClssPubkey(ClssPubkeyType type) {
		mType = type;
	}

	public ClssPubkeyType getEmvType() {
		return mType;
	}
}
