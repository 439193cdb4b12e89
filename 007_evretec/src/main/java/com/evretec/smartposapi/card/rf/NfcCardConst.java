/*
 * Groups the byte codes used with the contactless reader: card-type codes that UltralightDriver
 * compares against a query result's type, and card-state codes it compares against the reported
 * status.
 */
package com.evretec.smartposapi.card.rf;

public final class NfcCardConst {
    public static final class CardType {
        public static final byte RF_NFC = (byte) 0x01; // RF
    }

    public static final class SearchCardType {
        public static final byte CARD_TYPE_M1 = (byte) 0x44;//更改兼容单一接口
        public static final byte CARD_TYPE_ID = (byte) 0x11;
        public static final byte CARD_TYPE_A = (byte) 0x14;// 非接A卡
        public static final byte CARD_TYPE_B = (byte) 0x24;// 非接B卡
        public static final byte CARD_TYPE_UNKNOW = (byte) 0xff;//未知类型
    }

    public static final class CardState {
        /**
         * UltralightDriver's search treats only DETECTED_CARD as a hit; any other status keeps it
         * polling.
         */
        public static final byte NO_DETECTED_CARD = (byte) 0xff; // no card
        public static final byte DETECTED_CARD = (byte) 0x04; // detect card
    }
}
