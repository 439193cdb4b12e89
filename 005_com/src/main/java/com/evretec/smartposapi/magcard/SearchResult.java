/*
 * Holds the outcome of a card search: a response code and, for a contactless reply (type 4) with a
 * valid length prefix, the card serial number. Magcard.searchCard fills it in.
 */
package com.evretec.smartposapi.magcard;

import java.util.Arrays;

public class SearchResult {
	private byte searchRespCode;// 寻卡结果
	private byte[] serialNo;// 卡片序列号(非接卡时有值)
	

	public byte getSearchRespCode() {
		return searchRespCode;
	}

	public void setSearchRespCode(byte searchRespCode) {
		this.searchRespCode = searchRespCode;
	}

	public byte[] getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(byte[] serialNo) {
		this.serialNo = serialNo;
	}

	@Override
	public String toString() {
		return "SearchResult [searchRespCode=" + searchRespCode + ", serialNo=" + Arrays.toString(serialNo) + "]";
	}

	

}
