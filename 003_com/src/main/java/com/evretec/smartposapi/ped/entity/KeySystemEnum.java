/*
 * Maps each key system to a distinct power-of-two code (0x01, 0x02, 0x04), which value() returns.
 */
package com.evretec.smartposapi.ped.entity;

public enum KeySystemEnum {
    MK_SK(0x01), DUKPT(0x02), FIXED(0x04),
    ;
    private int value = 0x01;

    KeySystemEnum(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

}
