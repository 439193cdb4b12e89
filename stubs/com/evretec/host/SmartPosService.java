/*
 * Stand-in for: the smartpos service app (package "com.welbera.smartposapi.welbera", bound by
 * action "com.welbera.smartpos.service"), i.e. the service side of the project's
 * com.evretec.smartposapi.aidl.SmartPosApi. It hands out plain in-memory helpers for the helper
 * interfaces that the tree has (GPIO, scanner, serial port); for helper interfaces that the tree
 * lacks it returns null.
 */
package com.evretec.host;

import android.os.IBinder;

import com.evretec.smartposapi.aidl.SmartPosApi;
import com.evretec.smartposapi.apiservice.serialport.ISerialPort;
import com.evretec.smartposapi.apiservice.terminal.IGpio;
import com.evretec.smartposapi.scanner.IScannerManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class SmartPosService extends SmartPosApi.Stub {

    /** Package of the service app, as ApiServiceFactory looks it up. */
    public static final String PACKAGE = "com.welbera.smartposapi.welbera";
    /** Action the SDK binds (ServiceBinder.SERVICE_ACTION). */
    public static final String ACTION = "com.welbera.smartpos.service";
    /** Service class name inside the app (any name; it only has to resolve to one service). */
    public static final String SERVICE_CLASS = PACKAGE + ".SmartPosService";
    /** versionCode at which ApiServiceFactory enables every feature it knows (MIFARE_NATIVE needs 5). */
    public static final int VERSION_CODE = 5;

    private final String versionName;
    private final Gpio gpio = new Gpio();
    private final Scanner scanner = new Scanner();
    private final Map<String, SerialPort> serialPorts = new HashMap<String, SerialPort>();

    public SmartPosService() {
        this("1.0." + VERSION_CODE);
    }

    public SmartPosService(String versionName) {
        this.versionName = versionName;
    }

    // ------------------------------------------------------------ SmartPosApi

    @Override
    public String getSmartPosApiVersion() {
        return versionName;
    }

    @Override
    public IBinder getGpio() {
        return gpio;
    }

    @Override
    public IBinder getScannerManager() {
        return scanner;
    }

    @Override
    public synchronized IBinder getSerialPort(String devSerial) {
        return serialPort(devSerial);
    }

    /** Not in the tree yet: null. */
    @Override
    public IBinder getAraEmHelper() {
        return null;
    }

    /** Not in the tree yet: null. */
    @Override
    public IBinder getFingerHelper() {
        return null;
    }

    /** Not in the tree yet: null. */
    @Override
    public IBinder getAraEmFpiHelper() {
        return null;
    }

    /** Not in the tree yet: null. */
    @Override
    public IBinder getPrivdataHelper() {
        return null;
    }

    /** Not in the tree yet: null. */
    @Override
    public IBinder getAppHelper() {
        return null;
    }

    /** The DESFire engine (MifareDesfireService). */
    @Override
    public IBinder getMifareDesfire() {
        return MifareDesfireService.of(this);
    }

    /** The contactless card engine (MifareNativeService). */
    @Override
    public IBinder getMifareNative() {
        return MifareNativeService.of(this);
    }

    // ------------------------------------------------------------ host side

    public Gpio gpio() {
        return gpio;
    }

    public Scanner scanner() {
        return scanner;
    }

    /** The serial port behind a device path, created on first use. */
    public synchronized SerialPort serialPort(String devSerial) {
        String key = devSerial == null ? "" : devSerial;
        SerialPort port = serialPorts.get(key);
        if (port == null) {
            port = new SerialPort();
            serialPorts.put(key, port);
        }
        return port;
    }

    // ------------------------------------------------------------ helpers

    /** GPIO lines by index; a line never set reads 0. */
    public static class Gpio extends IGpio.Stub {
        private final Map<Integer, Integer> lines = new HashMap<Integer, Integer>();

        @Override
        public synchronized int setGpioValue(int index, int value) {
            lines.put(index, value);
            return 0;
        }

        @Override
        public synchronized int getGpioValue(int index) {
            Integer v = lines.get(index);
            return v == null ? 0 : v;
        }
    }

    /** Scanner: powered state, and codes that the host queues and read() hands out once powered. */
    public static class Scanner extends IScannerManager.Stub {
        private final Deque<byte[]> codes = new ArrayDeque<byte[]>();
        private final boolean supported = true;
        private boolean powered = false;

        @Override
        public synchronized boolean isSupported() {
            return supported;
        }

        @Override
        public synchronized void powerOn() {
            powered = true;
        }

        @Override
        public synchronized void powerOff() {
            powered = false;
        }

        /** The next queued code while powered, else null. */
        @Override
        public synchronized byte[] read() {
            if (!powered) {
                return null;
            }
            return codes.pollFirst();
        }

        public synchronized void queueCode(byte[] code) {
            codes.addLast(code);
        }

        public synchronized boolean isPowered() {
            return powered;
        }
    }

    /** Serial port: bytes the host feeds are read by the SDK; bytes the SDK writes are kept. */
    public static class SerialPort extends ISerialPort.Stub {
        private final Deque<Byte> incoming = new ArrayDeque<Byte>();
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private boolean opened = false;
        private int openedWith = -1;

        @Override
        public synchronized boolean open(int type) {
            opened = true;
            openedWith = type;
            return true;
        }

        @Override
        public synchronized boolean isOpened() {
            return opened;
        }

        @Override
        public synchronized boolean write(byte[] data) {
            if (!opened || data == null) {
                return false;
            }
            written.write(data, 0, data.length);
            return true;
        }

        @Override
        public synchronized int available() {
            return incoming.size();
        }

        @Override
        public synchronized void flushOut() {
        }

        /** The next byte (0..255), or -1 when none is waiting. */
        @Override
        public synchronized int readByte() {
            Byte b = incoming.pollFirst();
            return b == null ? -1 : (b & 0xFF);
        }

        @Override
        public synchronized int readBytes(byte[] buffer) {
            return buffer == null ? 0 : readBytesWithOffset(buffer, 0, buffer.length);
        }

        @Override
        public synchronized int readBytesWithOffset(byte[] buffer, int offset, int length) {
            int n = 0;
            while (n < length && !incoming.isEmpty()) {
                buffer[offset + n] = incoming.pollFirst();
                n++;
            }
            return n;
        }

        @Override
        public synchronized void clearBuffer() {
            incoming.clear();
        }

        @Override
        public synchronized void close() {
            opened = false;
        }

        /** Bytes that the SDK will read. */
        public synchronized void feed(byte[] data) {
            for (byte b : data) {
                incoming.addLast(b);
            }
        }

        /** Everything the SDK wrote while the port was open. */
        public synchronized byte[] getWritten() {
            return written.toByteArray();
        }

        /** The value given to open() (the SDK passes the baud rate), -1 before any. */
        public synchronized int getOpenedWith() {
            return openedWith;
        }
    }
}
