/*
 * Groups byte codes for Ultralight calls into nested holder classes: lock-sign modes, and
 * diversification on/off flags for the EV1 password-auth and Ultralight C authenticate commands.
 */
package com.evretec.smartposapi.card.mifareultralight;

public final class  IMifareUltralightConst {

    /**
     * Private constructors here and in each nested class keep these as constant holders that can
     * never be instantiated.
     */
    private IMifareUltralightConst() {
    }

    public static final class LockSign {
        private LockSign() {
        }

        public static final byte MFUL_CMD_UL_LOCK_SIGN_UNLOCK = 0x00;
        public static final byte MFUL_CMD_UL_LOCK_SIGN_LOCK = 0x01;
        public static final byte MFUL_CMD_UL_LOCK_SIGN_PERMENT_LOCK = 0x02;
    }

    public static final class EV1AuthenticateCommand {
        private EV1AuthenticateCommand() {
        }

        public static final byte MFUL_CMD_PWD_AUTH_DIV_OFF = 0x00;
        public static final byte MFUL_CMD_PWD_AUTH_DIV_OFF_INPUT_NOT_AVAILABLE = 0x01;
        public static final byte MFUL_CMD_PWD_AUTH_DIV_ON = 0x02;
    }

    public static final class CAuthenticateCommand {
        private CAuthenticateCommand() {
        }

        public static final byte MFUL_CMD_UL_AUTHENTICATE_DIV_OFF = 0x00;
        public static final byte MFUL_CMD_UL_AUTHENTICATE_DIV_ON = 0x01;
    }
}
