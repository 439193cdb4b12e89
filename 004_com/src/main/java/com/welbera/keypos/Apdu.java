/*
 * Builds the 0x7E 0x84 command that forwards the caller's bytes to the secure element as its data
 * field.
 */
package com.welbera.keypos;

public class Apdu extends Command {
    /**
     * Apdu命令,主要与SE区交互
     *
     * @param data
     */
    public Apdu(byte[] data) {
        this.cla = 0x7E;
        this.ins = (byte) 0x84;
        this.p1 = 0x00;
        this.p2 = 0x00;
        this.sendData = data;
        this.le = 0x00;
    }
}
