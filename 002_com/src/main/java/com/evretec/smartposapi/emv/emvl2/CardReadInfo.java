/*
 * Holds the outcome of one card read: an integer input type, a CardInfo and a PBOCResult. Each
 * field is stored and returned as given, with no checks, and stays null or zero until its setter
 * is called.
 */
package com.evretec.smartposapi.emv.emvl2;

import com.evretec.smartposapi.magcard.CardInfo;

public class CardReadInfo {
	private int inputType;
	private CardInfo cardInfo;
	// pboc相关结果
	private PBOCResult pbocResult;

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public PBOCResult getPbocResult() {
		return pbocResult;
	}

	public void setPbocResult(PBOCResult pbocResult) {
		this.pbocResult = pbocResult;
	}
}
