/*
 * Stand-in for: the PIN entry service apps that the SDK binds, i.e. the service side of the
 * project's com.evretec.aidl.pinservice.DeviceServiceEngine / PinPad:
 *  - the PIN service app (package "com.evretec.pinservice", action
 *    "com.evretec.aidlserver.PinService"), bound by Ped.startPinInput;
 *  - the PIN-pad app (package "com.evretec.pinpadservice", action
 *    "com.evretec.aidlserver.PinPadService"), bound by PedVeriAuth.bindPinPad;
 *  - the K21's PIN pad that the firmware service hands out (SoSDKManager.getK21PinpadService,
 *    taken by PedVeriAuth.open); Pad.getService() reaches the PinService behind a pad.
 *
 * It records each PIN request (key index and Bundle) and the text / PIN lengths set on the pad,
 * and answers each request with the next queued outcome: keys pressed, then a confirm, a cancel
 * or an error. A confirm of an entered PIN goes, as on the terminal, through the SDK's own
 * PinServiceListener.encryptPIN (so the PIN block comes from the K21), unless the Bundle says
 * "encrypted" false, where the plain PIN digits are handed back.
 */
package com.evretec.host;

import android.os.Bundle;
import android.os.RemoteException;

import com.evretec.aidl.pinservice.DeviceServiceEngine;
import com.evretec.aidl.pinservice.PinPad;
import com.evretec.aidl.pinservice.PinPadInputListener;
import com.evretec.aidl.pinservice.PinServiceListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class PinService extends DeviceServiceEngine.Stub {

    public static final String PIN_SERVICE_PACKAGE = "com.evretec.pinservice";
    public static final String PIN_SERVICE_ACTION = "com.evretec.aidlserver.PinService";
    public static final String PIN_PAD_PACKAGE = "com.evretec.pinpadservice";
    public static final String PIN_PAD_ACTION = "com.evretec.aidlserver.PinPadService";
    /** Service class name inside either app (any name; it only has to resolve to one service). */
    public static final String SERVICE_CLASS = ".PinService";

    /** One PIN request as the service received it. */
    public static final class Request {
        public final int keyIndex;
        public final Bundle param;

        Request(int keyIndex, Bundle param) {
            this.keyIndex = keyIndex;
            this.param = param;
        }
    }

    /** What the user does for one request. */
    private static final class Outcome {
        final String pin;      // digits entered, for a confirm
        final boolean cancel;
        final int error;       // != 0: error code

        Outcome(String pin, boolean cancel, int error) {
            this.pin = pin;
            this.cancel = cancel;
            this.error = error;
        }
    }

    private final Deque<Outcome> outcomes = new ArrayDeque<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private int[] pinLengths;
    private int cancelRequests;

    /** The user enters pin (digits; "" for no PIN) and confirms. */
    public synchronized void queueConfirm(String pin) {
        outcomes.add(new Outcome(pin, false, 0));
    }

    /** The user cancels. */
    public synchronized void queueCancel() {
        outcomes.add(new Outcome(null, true, 0));
    }

    /** The entry ends with this error code. */
    public synchronized void queueError(int errorCode) {
        outcomes.add(new Outcome(null, false, errorCode));
    }

    public synchronized List<Request> getRequests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public synchronized List<String> getTexts() {
        return Collections.unmodifiableList(new ArrayList<>(texts));
    }

    public synchronized int[] getPinLengths() {
        return pinLengths;
    }

    public synchronized int getCancelRequests() {
        return cancelRequests;
    }

    @Override
    public int login(Bundle bundle, String s) {
        return 0;
    }

    @Override
    public PinPad getPinPad() {
        return pad;
    }

    private final Pad pad = new Pad();

    /** The pad of this service. */
    public final class Pad extends PinPad.Stub {

        /** The service whose outcomes answer this pad's PIN requests. */
        public PinService getService() {
            return PinService.this;
        }

        @Override
        public void inputOnlinePin(int keyIndex, Bundle param, PinPadInputListener listener,
                                   PinServiceListener serviceListener) throws RemoteException {
            Outcome o;
            synchronized (PinService.this) {
                requests.add(new Request(keyIndex, param));
                o = outcomes.poll();
            }
            if (o == null || listener == null) {
                return; // nothing queued: the entry stays open
            }
            if (o.cancel) {
                listener.onCancel();
            } else if (o.error != 0) {
                listener.onError(o.error);
            } else {
                for (int i = 1; i <= o.pin.length(); i++) {
                    listener.onInput(i, '*');
                }
                boolean encrypted = param == null || param.getBoolean("encrypted", true);
                if (o.pin.isEmpty()) {
                    listener.onConfirm(null, true);
                } else if (!encrypted || serviceListener == null) {
                    listener.onConfirm(o.pin.getBytes(), false);
                } else {
                    String block = serviceListener.encryptPIN(keyIndex,
                            param.getInt("keysType", 0), param.getInt("pinAlgMode", 0),
                            ascii(param.getString("pan")), o.pin);
                    if (block == null) {
                        listener.onError(0xFF);
                    } else {
                        listener.onConfirm(unhex(block), false);
                    }
                }
            }
        }

        @Override
        public boolean cancelPinRequest() {
            synchronized (PinService.this) {
                cancelRequests++;
            }
            return true;
        }

        @Override
        public int showText(int nline, String text, boolean clearFirst) {
            synchronized (PinService.this) {
                if (clearFirst) {
                    texts.clear();
                }
                texts.add(nline + ":" + text);
            }
            return 0;
        }

        @Override
        public void clearText() {
            synchronized (PinService.this) {
                texts.clear();
            }
        }

        @Override
        public void setPINLength(int[] lengths) {
            synchronized (PinService.this) {
                pinLengths = lengths;
            }
        }

        @Override
        public int getMaxPINLength() {
            synchronized (PinService.this) {
                int max = 12;
                if (pinLengths != null && pinLengths.length > 0) {
                    max = pinLengths[pinLengths.length - 1];
                }
                return max;
            }
        }
    }

    private static byte[] ascii(String s) {
        return s == null ? null : s.getBytes();
    }

    private static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
