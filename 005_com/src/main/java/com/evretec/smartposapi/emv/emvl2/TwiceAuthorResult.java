/*
 * Outcome of a second authorisation: a status word, the TLV string from the kernel and an integer
 * kernel return code.
 */
package com.evretec.smartposapi.emv.emvl2;

/**
 * 二次授权结果
 */
public class TwiceAuthorResult {

	private String status;
	private String tlv;
	private int result;

	public TwiceAuthorResult() {
	}

	/**
	 * Sets only status and tlv; result stays 0 until setResult is called.
	 */
	public TwiceAuthorResult(String status, String tlv) {
		this.status = status;
		this.tlv = tlv;
	}

	/**
	 * 二次授权返回状态字
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 从内核得到的TLV值
	 */
	public String getTlv() {
		return tlv;
	}

	public void setTlv(String tlv) {
		this.tlv = tlv;
	}

	/**
	 * 二次授权的内核返回码
	 */
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Leaves out result and labels the output TwiceAuthorResponse.
	 */
	@Override
	public String toString() {
		return "TwiceAuthorResponse [status=" + status + ", tlv=" + tlv + "]";
	}

}
