/*
 * Bridges Command objects to the terminal. Key loads with ins 0x15 are handled through the Ped
 * keypad. Card search and PIN entry run through SDK callbacks, and other commands are wrapped by
 * BluetoothSend.OnSend and passed to EmvL2.doCommand. The constructor starts a thread that loads a
 * built-in AID table once, tracked by defaultAid.txt, then replays AIDs and CAPKs that earlier
 * 0x44 commands appended to aid.txt and capk.txt. execute hands replies to cmd.onReceive, while
 * execute_HSM returns them behind a two-byte length. A single-permit semaphore and the
 * receiveData, isException and exception fields carry callback results back to the blocked caller.
 */
package com.welbera.keypos;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evretec.aidl.pinservice.OperationPinListener;
import com.evretec.exception.PINPADException;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.ped.Ped;
import com.evretec.smartposapi.terminal.DeviceInfo;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.welbera.keypos.Util.Util;
import com.welbera.keypos.exception.ContinueException;
import com.welbera.keypos.exception.MyCommandException;
import com.welbera.smartposapi.card.CardReader;
import com.welbera.smartposapi.card.IcCardSearchCallback;
import com.welbera.smartposapi.card.MagCardSearchCallback;
import com.welbera.smartposapi.card.RfSearchCallback;
import com.welbera.smartposapi.emv2.EmvL2;
import com.welbera.utils.Pub_DES;
import com.evretec.utils.StringUtil;
import com.evretec.utils.TlvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class BlueKeypos {
	private EmvL2 emvL2;
	private Ped ped;
	private Context context;
	/**
	 * The reply handed back to the caller. It is written either on the calling thread or inside
	 * the card-search and PIN callbacks. It is read only after the closing semaphore acquire in
	 * execute or execute_HSM, so a callback's write is in place before it is used.
	 */
	private byte[] receiveData;
	/**
	 * These hold the last line read from aidUpdate.txt and capkUpdate.txt. A value of "1" means
	 * aid.txt or capk.txt holds lines that addAIDAndCapk must replay. Any other value, or a
	 * missing file, leaves the initial "0" and skips the replay.
	 */
	private String addedAID = "0";
	private String addedCapk = "0";

	/**
	 * Only stored and returned through setRetData and getRetData; neither execute method reads or
	 * writes it.
	 */
	private byte[] retdata = null;

	/**
	 * The semaphore has one permit. A branch that waits for a callback takes the permit first, so
	 * the closing acquire blocks until the callback, or stopSearch, releases it. Branches that
	 * answer on the calling thread leave the permit free, so that acquire returns at once.
	 */
	private final Semaphore semaphore = new Semaphore(1);
	/**
	 * Set together by callbacks on a failure and checked after the closing acquire. The flag is
	 * reset there before MyCommandException is thrown with this code, so one failure is reported
	 * exactly once.
	 */
	private int exception;
	private boolean isException = false;
	/**
	 * Cleared once a serial value is known to be in place, either after a successful setProductCmd
	 * (p1 0x02, p2 0x00) or after the one-time SetDeviceSN push (p2 0x01). The push therefore
	 * happens at most once per instance.
	 */
	private boolean isFirstTime = true;

	public BlueKeypos(Context c) {
		context = c;
		// Vi218 mode is enabled before Vi218_init is called. The same kernel instance then serves
		// every doCommand in this class.
		emvL2 = EmvL2.getInstance(context, context.getPackageName());
		emvL2.enableVi218Mode();
		emvL2.Vi218_init();
		ped = Ped.getInstance();
		// Both loads run in order on one worker thread, so the constructor returns without waiting
		// for either. The stored AID lines are added after the built-in table that addDefaultAid
		// may just have rebuilt.
		new Thread(new Runnable() {
			@Override
			public void run() {
				addDefaultAid();
				addAIDAndCapk();
			}
		}).start();
	}
	
	/**
	 * Loads the built-in AID table into the kernel unless defaultAid.txt marks it as done. The
	 * flag is the file's last line: a missing file or a last line of "0" triggers the load, and
	 * "1" skips it.
	 */
	private void addDefaultAid() {
		String aidInfo = context.getFilesDir().getAbsolutePath()
				+ "/defaultAid.txt";
		File aid = new File(aidInfo);
		FileOutputStream outStream = null;
		String defaultAidFlag = "0";
		
		if (aid.exists()) {
			try {
				InputStream instream = new FileInputStream(aid);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				// Only the last line survives the loop, so a file holding "1" then "0" counts as
				// "0".
				while ((line = buffreader.readLine()) != null) {
					defaultAidFlag = line;
				}
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!aid.exists() || defaultAidFlag.equals("0")) {
			boolean isAdded = true;
			// Each entry is hex text that Util.StringToBytes turns into the data field of one
			// UpdateAppID command with p2 0x11. The entries are sent exactly as written.
			String aidList[] = {
					"05A00000000400039F3704039F37040002000000000000000101010000000000F45084800CF45084800C37C04000000000100000000000000000000005000000000005000000",
					"07A000000004101000039F3704039F37040002000000000000000101010000000000F45084800CF45084800C37C04000000000100000000000000000000005000000000005000000",
					"07A000000004306000039F3704039F37040002000000000000000101010000800000F45004800CF45004800C37C04000000000100000000000000000000005000000000005000000",
					"08A00000000430600100039F3704039F37040002000000000000000101010000800000F45004800CF45004800C37C04000000000100000000000000000000005000000000005000000",
					"09A0000000041010121300039F3704039F37040002000000000000000101010000000000F45084800CF45084800C37C04000000000100000000000000000000005000000000005000000",
					"09A0000000041010121500039F3704039F37040002000000000000000101010000000000F45084800CF45084800C37C04000000000100000000000000000000005000000000005000000",
					"05A00000065800039F3704039F3704008C00010000000000000A460010000000BC40ACF800BC40ACA80037C04000000000100000000000000000000005000000000005000000",
					"07A000000658101000039F3704039F0206008C00010000000000000A460010000000BC40ACF800BC40ACA80037C04000000000100000000000000000000005000000000005000000",
					"07A000000658101100039F3704039F0206008C00010000000000000A460010000000BC40ACF800BC40ACA80037004000000000100000000000000000000005000000000005000000",
					"07A000000658201000039F3704039F0206008C00010000000000000A460010000000BC40ACF800BC40ACA80037C04000000000100000000000000000000005000000000005000000",
					"05A00000000300039F3704039F0206008C00000000000102030A460010000000DC4004F800DC4000A80037004000000000100000000000000000000005000000000005000000",
					"07A000000003101000039F3704039F0206008C00000000000102030A460010000000DC4004F800DC4000A80037004000000000100000000000000000000005000000000005000000",
					"07A000000003201000039F3704039F0206008C00000000000102030A460010000000DC4004F800DC4000A80037004000000000100000000000000000000005000000000005000000",
					"08A00000000310100100039F3704039F0206008C00000000000102030A460010000000DC4004F800DC4000A80037004000000000100000000000000000000005000000000005000000",
					"08A00000000310100200039F3704039F0206008C00000000000102030A460010000000DC4004F800DC4000A80037004000000000100000000000000000000005000000000005000000" };

			// The UpdateAppID with p2 0x22 and no data goes out first, ahead of the p2 0x11 adds.
			// Its reply is only logged.
			Command clearAID = new UpdateAppID((byte) 0, (byte) 0x22, null);
			byte[] result = emvL2.doCommand(BluetoothSend.OnSend(clearAID.onSend()));
			Log.d("BlueKeypos",Util.BytesToString(result));

			for (String aidData : aidList) {
				Command cmd = new UpdateAppID((byte) 0, (byte) 0x11,Util.StringToBytes(aidData));
				byte[] ret = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));

				// Any reply other than the hex text 9000 counts as failure. The first failure ends
				// this pass with isAdded false, which triggers the second pass below.
				if (!Util.BytesToString(ret).equals("9000")) {
					isAdded = false;
					Log.d("BlueKeypos","first try, addDefaultAid failed: ret = "+ Util.BytesToString(ret) + ", aid = " + aidData);
					break;
				}else{
					Log.d("BlueKeypos", "update aid: result = " + Util.BytesToString(ret));
				}
			}
			// The p2 0x22 command is sent again and the whole table is resent. Each failure
			// rewrites the file to "0", and each success sets isAdded back to true. For example,
			// if entry 3 fails and entry 15 succeeds, the file becomes "0" and is then overwritten
			// with "1" below.
			if (!isAdded) {
				Command clearAID1 = new UpdateAppID((byte) 0, (byte) 0x22, null);
				emvL2.doCommand(BluetoothSend.OnSend(clearAID1.onSend()));

				// second try: every AID is attempted, the flag reflects the last one
				for (String aidData : aidList) {
					Command cmd = new UpdateAppID((byte) 0, (byte) 0x11,Util.StringToBytes(aidData));
					byte[] ret = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
					if (!Util.BytesToString(ret).equals("9000")) {
						isAdded = false;
						Log.d("BlueKeypos","second try, addDefaultAid failed: ret = "+ Util.BytesToString(ret) + ", aid = " + aidData);
						try {
							if (!aid.exists())
								aid.createNewFile();
							// Append is false, so the file holds only the single character
							// afterwards.
							outStream = new FileOutputStream(aid, false);
							outStream.write(("0").getBytes());
							outStream.close();

						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (outStream != null) {
								try {
									outStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}else{
						isAdded = true;
						Log.d("BlueKeypos", "update aid: result = " + Util.BytesToString(ret));
					}
				}
			}

			// Reached after a first pass with no failures, or after a second pass whose last entry
			// succeeded. It writes "1" so later constructions skip the load.
			if (isAdded == true) {
				try {
					if (!aid.exists())
						aid.createNewFile();
					outStream = new FileOutputStream(aid, false);
					outStream.write(("1").getBytes());
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Replays the lines that execute appended for 0x44 AID and CAPK commands. Each line is the hex
	 * text of one UpdateAppID data field. After replaying a file, the method writes "0" to its
	 * update flag so the next construction does not resend it.
	 */
	private void addAIDAndCapk() {
		File aid = new File(context.getFilesDir(), "aid.txt");
		File capk = new File(context.getFilesDir(), "capk.txt");
		File aidUpdate = new File(context.getFilesDir(), "aidUpdate.txt");
		File capkUpdate = new File(context.getFilesDir(), "capkUpdate.txt");

		// If the flag file is absent or cannot be read, addedAID stays "0" and no AID replay
		// happens.
		if (aidUpdate.exists()) {
			try {
				InputStream instream = new FileInputStream(aidUpdate);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				while ((line = buffreader.readLine()) != null) {
					addedAID = line;
				}
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (capkUpdate.exists()) {
			try {
				InputStream instream = new FileInputStream(capkUpdate);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				while ((line = buffreader.readLine()) != null) {
					addedCapk = line;
				}
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Replies are only logged, and the flag is reset to "0" whatever they were. An IOException
		// thrown before the reset leaves the flag at "1", so the lines are sent again on the next
		// construction.
		if (addedAID.equals("1") && aid.exists()) {
			try {
				InputStream instream = new FileInputStream(aid);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				while ((line = buffreader.readLine()) != null) {
					Command cmd = new UpdateAppID((byte) 0, (byte) 0x11,Util.StringToBytes(line));
					byte[] addAID = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
					Log.d("BlueKeypos", "update aid: " + Util.BytesToString(addAID));
				}
				instream.close();
				FileOutputStream outStream2 = new FileOutputStream(aidUpdate, false);
				outStream2.write(("0").getBytes());
				outStream2.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (addedCapk.equals("1") && capk.exists()) {
			try {
				InputStream instream = new FileInputStream(capk);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				while ((line = buffreader.readLine()) != null) {
					// CAPK lines use p1 0x01 with the same p2 0x11 as AIDs. This matches the p1
					// value under which execute stores them in capk.txt.
					Command cmd = new UpdateAppID((byte) 0x01, (byte) 0x11,Util.StringToBytes(line));
					byte[] addCapk = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));

					Log.d("BlueKeypos", "update capk:" + Util.BytesToString(addCapk));
				}
				instream.close();
				FileOutputStream outStream2 = new FileOutputStream(capkUpdate, false);
				outStream2.write(("0").getBytes());
				outStream2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void exit() {
	}

	/**
	 * Runs one command and returns what cmd.onReceive makes of the reply. Key loads (ins 0x15, cla
	 * 0x80) return the bytes 90 00 or throw MyCommandException(37891) without touching the
	 * semaphore. Every other path ends at the shared acquire, which waits for any pending
	 * callback, turns a recorded failure into MyCommandException, and otherwise parses
	 * receiveData. timeout_s is used only as the card-search timeout.
	 */
	public byte[] execute(Command cmd, int timeout_s)
			throws MyCommandException, ContinueException, PINPADException,
			SDKException {
		byte[] data = null;
		// key loading commands carry key material and are not logged
		if (cmd.ins != 0x15)
			Log.d("BlueKeypos", Util.BytesToString(cmd.onSend()));
		if (cmd.ins == 0x15 && cmd.cla == (byte) 0x80) { // UpdateKey; GetKeyStatus (cla 0x7E) goes to the kernel
			// loadkey stays false unless a Ped load reports success. An unmatched p2, or a missing
			// key at (1, 9) where it is checked, ends in MyCommandException(37891).
			boolean loadkey = false;
			String key = null;
			String iv = null;
			String mode = null;

			// cmd.p2 is a signed byte, so -16, -15, -13 and -12 are 0xF0, 0xF1, 0xF3 and 0xF4. For
			// every p2 except 0x00 and 0xF0, sendData as hex text is: mode (2 chars), key length
			// in bytes (2 hex chars), the key, then a 16-char IV. Example: "01" then "10" gives
			// length 16, key = chars 4 to 36, IV = chars 36 to 52.
			if (cmd.p2 != -16 && cmd.p2 != 0x00) {
				String sendData = Util.BytesToString(cmd.sendData);
				int length = Integer.parseInt(sendData.substring(2, 4), 16);
				key = sendData.substring(4, 4 + length * 2);
				iv = sendData.substring(4 + length * 2, 20 + length * 2);
				mode = sendData.substring(0, 2);
			}

			// Every p2 value that reaches one of these three file writes was parsed above, so mode
			// and iv are non-null here. Each file is overwritten with the mode, CRLF and the IV
			// text.
			if (cmd.p2 == 0x01 || cmd.p2 == -15) { // write tak
				String trackInfo = "/mnt/sdcard/trackInfo.txt";
				try {
					File trackMode = new File(trackInfo);
					if (!trackMode.exists())
						trackMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(
							trackMode, false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (cmd.p2 == 0x03 || cmd.p2 == -13) { // write pak
				String pinInfo = "/mnt/sdcard/pinInfo.txt";
				try {
					File pinMode = new File(pinInfo);
					if (!pinMode.exists())
						pinMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(pinMode,
							false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cmd.p2 == 0x04 || cmd.p2 == -12) { // write eak
				String emvInfo = "/mnt/sdcard/emvInfo.txt";
				try {
					File emvMode = new File(emvInfo);
					if (!emvMode.exists())
						emvMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(emvMode,
							false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Every case except 0xF0 first checks isKeyExist(1, 9) and, where it processes key
			// material, uses key 9 with desEncByWKey. 0xF0 is the only case that can load without
			// that key present.
			switch (cmd.p2) {
			case 0x00:
				// Only the first 32 hex characters (16 bytes) of sendData are used. Their
				// desEncByWKey output under key 9, mode 4 is loaded as the master key. That
				// output, run through PubCrypt_DESECB with itself as both buffers and flag 'e',
				// goes to work-key index 9 only if the master load succeeded.
				String EnMasterKey = Util.BytesToString(cmd.sendData).substring(0, 32);
				if (ped.isKeyExist(1, 9)) {
					byte[] plainMKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 4, (byte) 1, Util.StringToBytes(EnMasterKey), null);
					loadkey = ped.loadMKey((byte) -1, (byte) 1,Util.BytesToString(plainMKey), 1, 2, null, false);
					byte[] workMKey = Pub_DES.PubCrypt_DESECB(plainMKey,plainMKey, plainMKey.length, 'e');
					if (loadkey)
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 9, Util.BytesToString(workMKey), null);
				}
				break;

			case -16: // plaintext Master key
				// Same two loads as case 0x00, but sendData is used as received: no 32-character
				// cut and no isKeyExist check.
				loadkey = ped.loadMKey((byte) -1, (byte) 1,Util.BytesToString(cmd.sendData), 1, 2, null, false);
				byte[] workMasterKey = Pub_DES.PubCrypt_DESECB(cmd.sendData,cmd.sendData, cmd.sendData.length, 'e');
				if (loadkey)
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 9, Util.BytesToString(workMasterKey), null);
				break;
				
			// With mode "01", the key passes through desEncByWKey twice: first with mode 3 and the
			// IV, then with mode 2 and no IV. The second output is loaded at index 2. The break
			// inside the if skips the plain load, so any other mode loads the key text exactly as
			// received.
			case 0x01:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainTKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 3, (byte) 1, Util.StringToBytes(key),
								Util.StringToBytes(iv));
						byte[] ecbEnTKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 2, (byte) 1, plainTKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
								(byte) 2, Util.BytesToString(ecbEnTKey), null);
						break;
					} 
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1, (byte) 2,key, null);
				}
				break;
				
			// Same flow as 0x01, but loadWorkKeyByIdx gets 2 as its second argument and index 3.
			case 0x03:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainPKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 3, (byte) 1, Util.StringToBytes(key),
								Util.StringToBytes(iv));
						byte[] ecbEnPKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 2, (byte) 1, plainPKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2,
								(byte) 3, Util.BytesToString(ecbEnPKey), null);
						break;
					}
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2, (byte) 3,key, null);
				}
				break;
				
			// Same flow as 0x01, loaded at index 4.
			case 0x04:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainEKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 3, (byte) 1, Util.StringToBytes(key),Util.StringToBytes(iv));
						byte[]ecbEnEKey=ped.desEncByWKey((byte) 9, (byte) 1, (byte) 2, (byte) 1, plainEKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 4, Util.BytesToString(ecbEnEKey), null);
						break;
					}
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1, (byte) 4, key, null);
				}
				break;
				
			// The 0xF1, 0xF3 and 0xF4 cases ignore mode and IV. The key makes one desEncByWKey
			// pass with mode 2, and the output is loaded at the same index as in the matching
			// 0x01, 0x03 or 0x04 case.
			case -15:
				if (ped.isKeyExist(1, 9)) {
					byte[] enTKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 2, Util.BytesToString(enTKey), null);
				}
				break;
				
			case -13:
				if (ped.isKeyExist(1, 9)) {
					byte[] enPKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2, (byte) 3, Util.BytesToString(enPKey), null);
				}
				break;
				
			case -12:
				if (ped.isKeyExist(1, 9)) {
					byte[] enEKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 4, Util.BytesToString(enEKey), null);
				}
				break;
			}
			
			// The two bytes 90 00 are returned directly, bypassing cmd.onReceive and the
			// semaphore.
			if (loadkey){
				String success = "9000";
				return Util.StringToBytes(success);
			}
			else
				throw new MyCommandException(37891);
			
		} else if (cmd.ins == 0x41) {
			// The permit taken here is released right after doCommand for p2 1, 2 and 3, or by a
			// card-search callback for any other p2. For a card search, the closing acquire
			// therefore waits for the card result.
			try {
				Log.d("semaphoreLog", "semaphore5");
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (cmd.p2 == 0x01) {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				semaphore.release();
			} else if (cmd.p2 == 0x02) {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				semaphore.release();
			} else if (cmd.p2 == 0x03) {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				// On a 6985 reply, the kernel is asked for tag 9F6C through a DF35 request built
				// by TlvUtil.mapToTlv. If a value comes back, it replaces the reply with 9000
				// appended; otherwise the 6985 reply stands.
				if (Util.BytesToString(receiveData).equals("6985")) {
					Map<String, String> map9F6C = new HashMap<String, String>();
					map9F6C.put("DF35", "9F6C");
					byte[] tag9F6C = emvL2.getTLVData(TlvUtil.mapToTlv(map9F6C));
					if(tag9F6C!=null)
						receiveData = Util.StringToBytes(Util.BytesToString(tag9F6C) + "9000");
				}
				semaphore.release();
			} else {
				// The unmodified p1 goes to the kernel before any callback changes cmd.p1.
				emvL2.setStartTransFiled55P1(cmd.p1);
				try {
					CardReader cardReader = CardReader.getInstance();
					// On success, each callback resends cmd with p1 XORed by its own mask.
					// Example: p1 0x07 becomes 0x01 for the magnetic callback, 0x02 for the IC
					// callback and 0x04 for the RF callback. Each outcome releases the permit
					// exactly once.
					cardReader.setMagCardSearchCallback(new MagCardSearchCallback() {
						@Override
						public void onSearchResult(int retcode) {
							switch (retcode) {
							case 0:
								cmd.p1 = (byte) (cmd.p1 ^ 0x06);
								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos","read mag card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
								break;
							// retcode 1 and every other non-zero retcode record different codes,
							// which the closing check in execute throws as MyCommandException.
							case 1:
								isException = true;
								exception = 37376;
								semaphore.release();
								break;
							default:
								isException = true;
								exception = 37632;
								semaphore.release();
								break;
							}

						}

					});
					cardReader.setIcCardSearchCallback(new IcCardSearchCallback() {
						@Override
						public void onSearchResult(int retcode) {
							switch (retcode) {
							case 0:
								cmd.p1 = (byte) (cmd.p1 ^ 0x05);
								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos", "read ic card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
								break;
							case 1:
								isException = true;
								exception = 37376;
								semaphore.release();
								break;
							// Only the IC callback gives retcode 2 its own code, 25856.
							case 2:
								isException = true;
								exception = 25856;
								semaphore.release();
								break;
							default:
								isException = true;
								exception = 37632;
								semaphore.release();
								break;
							}
						}

					});
					cardReader.setRfSearchCallback(new RfSearchCallback() {
						@Override
						public void onSearchResult(int retcode, int cardtype,
								byte[] cardSno,byte[]ATQA) {
							if (retcode == 0) {
								cmd.p1 = (byte) (cmd.p1 ^ 0x03);

								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos","read rf card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
							} else if (retcode == 1) {
								isException = true;
								exception = 37376;
								semaphore.release();
							} else {

								isException = true;
								exception = 37632;
								semaphore.release();
							}

						}
					});
					// The mask 1|2|4 = 7 searches all three readers at once; stopSearch cancels
					// with the same value.
					byte searchCardModes = 0;
					searchCardModes |= 1;
					searchCardModes |= 2;
					searchCardModes |= 4;
					// The timeout is converted to milliseconds, for example timeout_s 30 becomes
					// 30000.
					cardReader.searchCard(searchCardModes, timeout_s * 1000L);
				} catch (Exception e) {
					e.printStackTrace();
					stopSearch();
					isException = true;
					exception = 37632;
				}
			}
		} else if (cmd.ins == 0x18) {
			// One of the listener callbacks releases this permit. The caller blocks at the closing
			// acquire until the entry is confirmed, cancelled or fails.
			try {
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Bundle param = new Bundle();
			param.putBoolean("isOnline", true);
			param.putString("promptString", "Please input the password");
			param.putIntArray("pinLimit", new int[] { 4, 5, 6, 7, 8, 9, 10 });
			// pinAlgMode is set only for p2 0 or 16; any other p2 leaves it out of the Bundle.
			if (cmd.p2 == 0) {
				param.putInt("pinAlgMode", -123);
			} else if (cmd.p2 == 16) {
				param.putInt("pinAlgMode", 8);
			}
			param.putInt("desType", 1);
			param.putInt("keysType", 0);
			param.putInt("timeout", 60);
			param.putBoolean("randomKeyNum", false);
			ped.startPinInput(context, 5, param,
					new OperationPinListener() {
						@Override
						public void onInput(int length, int key) {

						}

						@Override
						public void onConfirm(byte[] pinBlock, boolean isNonePin) {
							// The PIN block hex text gets 9000 appended, so cmd.onReceive sees the
							// same trailing status as kernel replies.
							receiveData = Util.StringToBytes(Util.BytesToString(pinBlock) + "9000");
							semaphore.release();
						}

						@Override
						public void onCancel() {
							// Cancel and error record the same codes as a card-search cancel and
							// failure.
							isException = true;
							exception = 37376;
							semaphore.release();
						}

						@Override
						public void onError(int errorCode) {
							isException = true;
							exception = 37632;
							semaphore.release();
						}

					});
		} else if (cmd.ins == 0x44){
			// The hex text of sendData plus CRLF is appended to aid.txt, and aidUpdate.txt is set
			// to "1" so the next construction replays the line. The command is also sent to the
			// kernel now.
			if (cmd.p1 == 0 && cmd.p2 == 0x11) {
				String aidInfo = context.getFilesDir().getAbsolutePath() + "/aid.txt";
				String aidUpdate = context.getFilesDir().getAbsolutePath() + "/aidUpdate.txt";
				try {
					File aidMode = new File(aidInfo);
					if (!aidMode.exists())
						aidMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(aidMode,true);
					outStream2.write(Util.BytesToString(cmd.sendData).getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.close();

					File aidUpdateMode = new File(aidUpdate);
					if (!aidUpdateMode.exists())
						aidUpdateMode.createNewFile();

					FileOutputStream outStream3 = new FileOutputStream(aidUpdateMode,false);
					outStream3.write("1".getBytes());
					outStream3.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			} else if (cmd.p1 == 1 && cmd.p2 == 0x11) {
				String capkInfo = context.getFilesDir().getAbsolutePath() + "/capk.txt";
				String capkUpdate = context.getFilesDir().getAbsolutePath() + "/capkUpdate.txt";
				try {
					File capkMode = new File(capkInfo);
					if (!capkMode.exists())
						capkMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(capkMode,true);
					outStream2.write(Util.BytesToString(cmd.sendData).getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.close();

					File capkUpdateMode = new File(capkUpdate);
					if (!capkUpdateMode.exists())
						capkUpdateMode.createNewFile();

					FileOutputStream outStream3 = new FileOutputStream(capkUpdateMode,false);
					outStream3.write("1".getBytes());
					outStream3.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			} else if(cmd.p1 == 0x02){
				if(cmd.p2 == 0x00){
					// A true result from setProductCmd marks the value as set, so a later p2 0x01
					// read does not push the stored value to the kernel.
					boolean result = TerminalManager.getInstance().setProductCmd((byte) 0x02, Util.BytesToString(cmd.sendData));
					if (result)
						isFirstTime = false;
					
					byte[] setSN = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
					// On a 9000 reply, 90 00 is returned at once, skipping the semaphore and
					// cmd.onReceive.
					if (Util.BytesToString(setSN).equals("9000"))
						return Util.StringToBytes("9000");
				} else if(cmd.p2 == 0x01){
					// Before the first read, the value TerminalManager returns for product key 2
					// is sent to the kernel through SetDeviceSN. Its reply is ignored.
					if (isFirstTime) {
						String devicePN = TerminalManager.getInstance().getProductCmd((byte) 2);
						SetDeviceSN setDeviceSN = new SetDeviceSN(Util.StringToBytes(devicePN));
						emvL2.doCommand(BluetoothSend.OnSend(setDeviceSN.onSend()));
						
						isFirstTime = false;
					}
					receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				}
			} else if(cmd.p1 == 0x05){
				if (cmd.p2 == 0x00) { // get firmware version
					// Example with the firmware string "X V12(Y)": spaces are removed, and the
					// text after the first "V" and before the first "(" is kept ("12"). That text
					// is hex-encoded by str2HexStr with spaces stripped, 9000 is appended, and
					// "2e" is inserted six characters from the end, just before the last two hex
					// characters of the version. The string must contain "(" after the V,
					// otherwise substring(0, -1) throws.
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo = TerminalManager.getInstance().getDeviceInfo();
					String firmVersion = deviceInfo.getFirmwareVersion()
							.replace(" ", "");
					int indexV = firmVersion.indexOf("V");
					firmVersion = firmVersion.substring(indexV + 1,
							firmVersion.length());
					int index = firmVersion.indexOf("(");
					String hexFirmVersion = StringUtil.str2HexStr(
							firmVersion.substring(0, index)).replace(" ", "");
					String hexFirmVersionSw = hexFirmVersion + "9000";
					StringBuffer stringBuffer = new StringBuffer(hexFirmVersionSw);
					stringBuffer.insert(hexFirmVersionSw.length() - 6, "2e");
					receiveData = Util.StringToBytes(stringBuffer.toString());
				} else if (cmd.p2 == 0x01) { // get SDK version
					// The fixed text "1.0" is hex-encoded by str2HexStr and followed by 9000.
					String sdkVersion = StringUtil.str2HexStr("1.0").replace(
							" ", "") + "9000";
					receiveData = Util.StringToBytes(sdkVersion);
				}
			} else {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			}
			
			
		} else {
			// Any other command goes to the kernel on this thread, so the closing acquire finds
			// the permit free.
			receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
		}

		Log.d("BlueKeypos", "receiveData length:" + (receiveData == null ? 0 : receiveData.length));

		// Blocks until whichever branch or callback holds the permit releases it.
		try {
			Log.d("semaphoreLog", "semaphore6");
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The flag is cleared before throwing so the next call starts clean. The permit is
		// released on every exit from here on.
		if (isException) {
			isException = false;
			semaphore.release();
			throw new MyCommandException(exception);
		}

		try {
			// A MyCommandException from onReceive is rethrown as a new one with the same error
			// code; a ContinueException is rethrown as is.
			data = cmd.onReceive(receiveData);
		} catch (MyCommandException e) {
			semaphore.release();

			throw new MyCommandException(e.getErrorCode());
		} catch (ContinueException e) {
			semaphore.release();
			throw e;
		}
		semaphore.release();

		return data;
	}

	/**
	 * Same dispatch as execute, with three differences. Key-load success and the serial-set
	 * shortcut return 00 02 90 00 instead of 90 00. An ins 0x41 command with p2 0x02 starts a card
	 * search like other p2 values. The reply skips cmd.onReceive and is returned behind a two-byte
	 * length.
	 */
	public byte[] execute_HSM(Command cmd, int timeout_s)
			throws MyCommandException, ContinueException, PINPADException,
			SDKException {
		byte[] data = null;
		// key loading commands carry key material and are not logged
		if (cmd.ins != 0x15)
			Log.d("BlueKeypos", Util.BytesToString(cmd.onSend()));
		if (cmd.ins == 0x15 && cmd.cla == (byte) 0x80) { // UpdateKey; GetKeyStatus (cla 0x7E) goes to the kernel
			boolean loadkey = false;
			String key = null;
			String iv = null;
			String mode = null;

			// Same hex layout as in execute: mode, a one-byte key length, the key, then an 8-byte
			// IV.
			if (cmd.p2 != -16 && cmd.p2 !=  0x00) {
				String sendData = Util.BytesToString(cmd.sendData);
				int length = Integer.parseInt(sendData.substring(2, 4), 16);
				key = sendData.substring(4, 4 + length * 2);
				iv = sendData.substring(4 + length * 2, 20 + length * 2);
				mode = sendData.substring(0, 2);
			}

			if (cmd.p2 ==  0x01 || cmd.p2 == -15) { // write tak
				String trackInfo = "/mnt/sdcard/trackInfo.txt";
				try {
					File trackMode = new File(trackInfo);
					if (!trackMode.exists())
						trackMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(
							trackMode, false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (cmd.p2 == 0x03 || cmd.p2 == -13) { // write pak
				String pinInfo = "/mnt/sdcard/pinInfo.txt";
				try {
					File pinMode = new File(pinInfo);
					if (!pinMode.exists())
						pinMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(pinMode,
							false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cmd.p2 == 0x04 || cmd.p2 == -12) { // write eak
				String emvInfo = "/mnt/sdcard/emvInfo.txt";
				try {
					File emvMode = new File(emvInfo);
					if (!emvMode.exists())
						emvMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(emvMode,
							false);
					outStream2.write(mode.getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.write(iv.getBytes());
					outStream2.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Key handling matches execute case by case; only the success reply differs.
			switch (cmd.p2) {
			case 0x00:
				String EnMasterKey = Util.BytesToString(cmd.sendData).substring(0, 32);
				if (ped.isKeyExist(1, 9)) {
					byte[] plainMKey = ped.desEncByWKey((byte) 9, (byte) 1,(byte) 4, (byte) 1, Util.StringToBytes(EnMasterKey), null);
					loadkey = ped.loadMKey((byte) -1, (byte) 1,Util.BytesToString(plainMKey), 1, 2, null, false);
					byte[] workMKey = Pub_DES.PubCrypt_DESECB(plainMKey,plainMKey, plainMKey.length, 'e');
					if (loadkey)
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 9, Util.BytesToString(workMKey), null);
				}
				break;

			case -16: // plaintext Master key
				loadkey = ped.loadMKey((byte) -1, (byte) 1,
						Util.BytesToString(cmd.sendData), 1, 2, null, false);
				byte[] workMasterKey = Pub_DES.PubCrypt_DESECB(cmd.sendData,cmd.sendData, cmd.sendData.length, 'e');
				if (loadkey)
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,(byte) 9, Util.BytesToString(workMasterKey), null);
				break;
				
			case 0x01:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainTKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 3, (byte) 1, Util.StringToBytes(key),
								Util.StringToBytes(iv));
						byte[] ecbEnTKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 2, (byte) 1, plainTKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
								(byte) 2, Util.BytesToString(ecbEnTKey), null);
						break;
					} else
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
								(byte) 2, key, null);
				}
				break;
				
			case 0x03:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainPKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 3, (byte) 1, Util.StringToBytes(key),
								Util.StringToBytes(iv));
						byte[] ecbEnPKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 2, (byte) 1, plainPKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2,
								(byte) 3, Util.BytesToString(ecbEnPKey), null);
						break;
					} else
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2,
								(byte) 3, key, null);
				}
				break;
				
			case 0x04:
				if (ped.isKeyExist(1, 9)) {
					if (mode.equals("01")) {
						byte[] plainEKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 3, (byte) 1, Util.StringToBytes(key),
								Util.StringToBytes(iv));
						byte[] ecbEnEKey = ped.desEncByWKey((byte) 9, (byte) 1,
								(byte) 2, (byte) 1, plainEKey, null);
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
								(byte) 4, Util.BytesToString(ecbEnEKey), null);
						break;
					} else
						loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
								(byte) 4, key, null);
				}
				break;
				
			case -15:
				if (ped.isKeyExist(1, 9)) {
					byte[] enTKey = ped.desEncByWKey((byte) 9, (byte) 1,
							(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1,
							(byte) 2, Util.BytesToString(enTKey), null);
				}
				break;
				
			case -13:
				if (ped.isKeyExist(1, 9)) {
					byte[] enPKey = ped.desEncByWKey((byte) 9, (byte) 1,
							(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 2, (byte) 3,
							Util.BytesToString(enPKey), null);
				}
				break;
				
			case -12:
				if (ped.isKeyExist(1, 9)) {
					byte[] enEKey = ped.desEncByWKey((byte) 9, (byte) 1,
							(byte) 2, (byte) 1, Util.StringToBytes(key), null);
					loadkey = ped.loadWorkKeyByIdx((byte) 1, (byte) 1, (byte) 4,
							Util.BytesToString(enEKey), null);
				}
				break;
			}
			
			// 00029000 is the 9000 status preceded by the length 0x0002, the same framing the end
			// of this method applies to other replies.
			if (loadkey) {
				String success = "00029000";
				return Util.StringToBytes(success);
			} else
				throw new MyCommandException(37891);
		} else if (cmd.ins == 0x41) {
			// Here only p2 1 and 3 answer on this thread; every other p2, including 0x02, starts
			// the card search.
			try {
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (cmd.p2 == 0x01) {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				semaphore.release();
			}else if(cmd.p2 == 0x03){
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				if (Util.BytesToString(receiveData).equals("6985")) {
					Map<String, String> map9F6C = new HashMap<String, String>();
					map9F6C.put("DF35", "9F6C");
					byte[] tag9F6C = emvL2.getTLVData(TlvUtil.mapToTlv(map9F6C));
					if(tag9F6C!=null)
						receiveData = Util.StringToBytes(Util.BytesToString(tag9F6C) + "9000");
				}
				semaphore.release();
			}else {
				// The callbacks mirror execute: same p1 masks, same codes, and each outcome
				// releases the permit.
				emvL2.setStartTransFiled55P1(cmd.p1);
				try {
					CardReader cardReader = CardReader.getInstance();
					cardReader.setMagCardSearchCallback(new MagCardSearchCallback() {
						@Override
						public void onSearchResult(int retcode) {
							switch (retcode) {
							case 0:
								cmd.p1 = (byte) (cmd.p1 ^ 0x06);
								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos",
										"read mag card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
								break;
							case 1:
								isException = true;
								exception = 37376;
								semaphore.release();
								break;
							default:
								isException = true;
								exception = 37632;
								semaphore.release();
								break;
							}

						}

					});
					cardReader.setIcCardSearchCallback(new IcCardSearchCallback() {
						@Override
						public void onSearchResult(int retcode) {
							switch (retcode) {
							case 0:
								cmd.p1 = (byte) (cmd.p1 ^ 0x05);
								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos", "read ic card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
								break;
							case 1:
								isException = true;
								exception = 37376;
								semaphore.release();
								break;
							case 2:
								isException = true;
								exception = 25856;
								semaphore.release();
								break;
							default:
								isException = true;
								exception = 37632;
								semaphore.release();
								break;
							}
						}

					});
					cardReader.setRfSearchCallback(new RfSearchCallback() {
						@Override
						public void onSearchResult(int retcode, int cardtype,byte[] cardSno, byte[] atr) {
							if (retcode == 0) {
								cmd.p1 = (byte) (cmd.p1 ^ 0x03);
								receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
								Log.d("BlueKeypos", "read rf card length:" + (receiveData == null ? 0 : receiveData.length));
								semaphore.release();
							} else if (retcode == 1) {
								isException = true;
								exception = 37376;
								semaphore.release();
							} else {

								isException = true;
								exception = 37632;
								semaphore.release();
							}

						}
					});
					byte searchCardModes = 0;
					searchCardModes |= 1;
					searchCardModes |= 2;
					searchCardModes |= 4;
					cardReader.searchCard(searchCardModes, timeout_s * 1000L);
				} catch (Exception e) {
					e.printStackTrace();
					stopSearch();
					isException = true;
					exception = 37632;
				}
			}
		} else if (cmd.ins == 0x18) {
			// PIN entry works as in execute; 0x10 here is the same value as the 16 tested there.
			try {
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Bundle param = new Bundle();
			param.putBoolean("isOnline", true);
			param.putString("promptString", "Please input the password");
			param.putIntArray("pinLimit", new int[] { 4, 5, 6, 7, 8, 9, 10 });
			if (cmd.p2 == 0) {
				param.putInt("pinAlgMode", -123);
			} else if (cmd.p2 == 0x10) {
				param.putInt("pinAlgMode", 8);
			}
			param.putInt("desType", 1);
			param.putInt("keysType", 0);
			param.putInt("timeout", 60);
			param.putBoolean("randomKeyNum", false);
			ped.startPinInput(context, 5, param, new OperationPinListener() {
				@Override
				public void onInput(int length, int key) {

				}

				@Override
				public void onConfirm(byte[] pinBlock, boolean isNonePin) {
					receiveData = Util.StringToBytes(Util.BytesToString(pinBlock) + "9000");
					semaphore.release();
				}

				@Override
				public void onCancel() {
					isException = true;
					exception = 37376;
					semaphore.release();
				}

				@Override
				public void onError(int errorCode) {
					isException = true;
					exception = 37632;
					semaphore.release();
				}

			});
		} else if (cmd.ins == 0x44){
			// AID and CAPK storage and the serial and version queries behave as in execute.
			if (cmd.p1 == 0 && cmd.p2 == 0x11) {
				String aidInfo = context.getFilesDir().getAbsolutePath() + "/aid.txt";
				String aidUpdate = context.getFilesDir().getAbsolutePath() + "/aidUpdate.txt";
				try {
					File aidMode = new File(aidInfo);
					if (!aidMode.exists())
						aidMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(aidMode,true);
					outStream2.write(Util.BytesToString(cmd.sendData).getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.close();

					File aidUpdateMode = new File(aidUpdate);
					if (!aidUpdateMode.exists())
						aidUpdateMode.createNewFile();

					FileOutputStream outStream3 = new FileOutputStream(aidUpdateMode,false);
					outStream3.write("1".getBytes());
					outStream3.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			} else if (cmd.p1 == 1 && cmd.p2 == 0x11) {
				String capkInfo = context.getFilesDir().getAbsolutePath() + "/capk.txt";
				String capkUpdate = context.getFilesDir().getAbsolutePath() + "/capkUpdate.txt";
				try {
					File capkMode = new File(capkInfo);
					if (!capkMode.exists())
						capkMode.createNewFile();

					FileOutputStream outStream2 = new FileOutputStream(capkMode,true);
					outStream2.write(Util.BytesToString(cmd.sendData).getBytes());
					outStream2.write("\r\n".getBytes());
					outStream2.close();

					File capkUpdateMode = new File(capkUpdate);
					if (!capkUpdateMode.exists())
						capkUpdateMode.createNewFile();

					FileOutputStream outStream3 = new FileOutputStream(capkUpdateMode,false);
					outStream3.write("1".getBytes());
					outStream3.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			} else if(cmd.p1 == 0x02){
				if(cmd.p2 == 0x00){
					boolean result = TerminalManager.getInstance().setProductCmd((byte) 0x02, Util.BytesToString(cmd.sendData));
					if (result)
						isFirstTime = false;
					
					byte[] setSN = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
					// On a 9000 reply the framed bytes 00 02 90 00 are returned at once, skipping
					// the semaphore.
					if (Util.BytesToString(setSN).equals("9000"))
						return Util.StringToBytes("00029000");
				} else if(cmd.p2 == 0x01){
					if (isFirstTime) {
						String devicePN = TerminalManager.getInstance().getProductCmd((byte) 2);
						SetDeviceSN setDeviceSN = new SetDeviceSN(Util.StringToBytes(devicePN));
						emvL2.doCommand(BluetoothSend.OnSend(setDeviceSN.onSend()));
						
						isFirstTime = false;
					}
					receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
				}
			} else if(cmd.p1 == 0x05){
				if (cmd.p2 == 0x00) { // get firmware version
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo = TerminalManager.getInstance().getDeviceInfo();
					String firmVersion = deviceInfo.getFirmwareVersion().replace(" ", "");
					int indexV = firmVersion.indexOf("V");
					firmVersion = firmVersion.substring(indexV + 1,firmVersion.length());
					int index = firmVersion.indexOf("(");
					String hexFirmVersion = StringUtil.str2HexStr(firmVersion.substring(0, index)).replace(" ", "");
					String hexFirmVersionSw = hexFirmVersion + "9000";
					StringBuffer stringBuffer = new StringBuffer(hexFirmVersionSw);
					stringBuffer.insert(hexFirmVersionSw.length() - 6, "2e");
					receiveData = Util.StringToBytes(stringBuffer.toString());
				} else if (cmd.p2 == 0x01) { // get SDK version
					String sdkVersion = StringUtil.str2HexStr("1.0").replace(" ", "") + "9000";
					receiveData = Util.StringToBytes(sdkVersion);
				}
			} else {
				receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
			}
			
		} else {
			receiveData = emvL2.doCommand(BluetoothSend.OnSend(cmd.onSend()));
		}
		Log.d("BlueKeypos", "receiveData length:" + (receiveData == null ? 0 : receiveData.length));

		// Waits for a card or PIN callback, or takes the free permit for synchronous branches.
		try {
			Log.d("semaphoreLog", "semaphore8");
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (isException) {
			isException = false;
			semaphore.release();
			throw new MyCommandException(exception);
		}
		// The frame is two length bytes from Util.getNumHigh and Util.getNumLow, then the raw
		// reply. Example: a 4-byte reply yields 6 bytes whose first two carry the length 4, in the
		// same form as the 00 02 prefix above.
		data = new byte[receiveData.length + 2];

		data[0] = Util.getNumHigh(receiveData.length);
		data[1] = Util.getNumLow(receiveData.length);
		System.arraycopy(receiveData, 0, data, 2, receiveData.length);
		semaphore.release();

		return data;
	}

	/**
	 * Cancels the search on all three readers (mask 7, as passed to searchCard) and releases the
	 * permit. It is called only from the card-search branch, which holds the permit at that point.
	 */
	private void stopSearch() {
		CardReader cr = CardReader.getInstance();
		cr.stopSearch(7);
		semaphore.release();
	}

	/**
	 * Only stores the value for getRetData; nothing in this class reads it.
	 */
	public void setRetData(byte[] data) {
		retdata = data;
	}

	public byte[] getRetData() {
		return retdata;
	}

	/** 成功code */
	public final int STA_SUCCESS = 0x9000;
	
}
