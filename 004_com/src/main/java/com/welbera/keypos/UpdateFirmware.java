/*
 * Builds one 0x70/0x88 command per firmware data package, and p1 tells the device where that
 * package sits in the sequence.
 */
package com.welbera.keypos;

public class UpdateFirmware extends Command {

	public static enum PackageState {
		FirstPackage, OtherPackage, LastPackage
	}

	public UpdateFirmware(PackageState packageState, byte[] data) {
		cla = (byte) 0x70;//0x70
		ins = (byte) 0x88;//0x88
		// FirstPackage maps to 0x01 and LastPackage to 0x03; OtherPackage, and also null, fall
		// through to 0x02.
		if (packageState == PackageState.FirstPackage) {
			p1 = 0x01;
		} else if (packageState == PackageState.LastPackage) {
			p1 = 0x03;
		} else {
			p1 = 0x02;
		}
		p2 = 0x00;
		sendData = data;
		le = (byte) 0x00;
	}

}
