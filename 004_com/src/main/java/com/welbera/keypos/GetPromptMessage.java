/*
 * Builds the 0x7E 0x44 0x07 0x01 command whose data field holds the low byte of each listed
 * number; a null list sends no data.
 */
package com.welbera.keypos;

import java.util.Iterator;
import java.util.List;

public class GetPromptMessage extends Command {
	public GetPromptMessage(List<Integer> NumberList) {
		
		this.cla = (byte) 0x7E;
		this.ins = 0x44;
		this.p1 = 0x07;
		this.p2 = 0x01;
		this.sendData = null;
		if (NumberList != null) {
			byte[] _All = new byte[NumberList.size()];
			int _i = 0;
			Iterator<Integer> ita = NumberList.iterator();
			while (ita.hasNext()) {
				Integer _key = ita.next();
				_All[_i++] = (byte) (_key & 0xFF);
				// No more than 20 numbers are written into the data field.
				if(_i >= 20) {
					break;
				}
			}
			this.sendData = _All;
		}
		this.le = 0x00;
	}
}
