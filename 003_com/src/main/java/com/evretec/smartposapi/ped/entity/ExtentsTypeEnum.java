/*
 * Two-valued flag whose value() yields the code 0x00 for NO_USE and 0x01 for USE.
 */
package com.evretec.smartposapi.ped.entity;

public enum ExtentsTypeEnum {

    NO_USE(0x00),
    USE(0x01);

    private int value = 0x00;

    ExtentsTypeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
