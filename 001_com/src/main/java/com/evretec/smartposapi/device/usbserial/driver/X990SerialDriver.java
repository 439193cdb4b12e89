/*
 * Drives a USB serial device through Android's USB host API. The driver wraps one UsbDevice and
 * exposes a single port, number 0, which is built once in the constructor and returned by
 * getPorts. The port must be opened with a UsbDeviceConnection before any other call. open picks
 * an interface layout from the interface count and fills the control, read and write endpoints
 * that read and write then use for bulk transfers. Line settings and RTS/DTR states go out as
 * control transfers through sendVendorRequest, and getSupportedDevices returns a static table of
 * integer keys, each mapped to an int array.
 */
package com.evretec.smartposapi.device.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class X990SerialDriver implements UsbSerialDriver {
    private final String TAG = X990SerialDriver.class.getSimpleName();
    private final UsbDevice mDevice;
    /**
     * Both fields are set once in the constructor; mPort is the only port this driver hands out.
     */
    private final UsbSerialPort mPort;

    /**
     * The port keeps its endpoints and control-line flags between open and close. Its connection,
     * buffers and buffer locks are inherited from BaseUsbSerialPort, since this class does not
     * declare them.
     */
    class X990Port extends BaseUsbSerialPort {
        private static final int DEFAULT_LEVEL = 1;
        private static final int REQUEST_TYPE_CLASS_OUT = 33;
        private static final int REQUEST_TYPE_VENDOR_OUT = 33;
        private static final int SEND_BREAK = 35;
        private static final int SET_CONTROL_LINE_STATE = 34;
        private static final int SET_LINE_CODING = 32;
        /**
         * Fixed at construction from the SDK level (17 or higher). open and read only log it, and
         * no read path branches on it.
         */
        private final boolean asyncReadsEnabled;
        private UsbInterface controlInterface;
        /**
         * Last DTR state requested; getDTR reports this cached value and does not query the
         * device.
         */
        private boolean dtrEnabled;
        /**
         * The endpoints stay null until a claim helper sets them, and open resets them to null
         * when claiming fails.
         */
        private UsbEndpoint controlEndpoint;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private boolean rtsEnabled;
        private UsbInterface dataInterface;

        /**
         * Both control lines start off, but nothing is sent here, so the device only learns a line
         * state once setDTR or setRTS is called.
         */
        public X990Port(UsbDevice device, int portNumber) {
            super(device, portNumber);
            this.rtsEnabled = false;
            this.dtrEnabled = false;

            this.asyncReadsEnabled = Build.VERSION.SDK_INT >= 17;

        }

        public UsbSerialDriver getDriver() {
            return X990SerialDriver.this;
        }


        /**
         * The connection is stored first because the claim helpers use mConnection. If any claim
         * step throws, the finally block clears it and the endpoints, so a later open can retry
         * instead of failing the "Already open" check. The connection itself is not closed here;
         * it stays with the caller.
         */
        public void open(UsbDeviceConnection connection) throws IOException {
            boolean openSucceeded = false;
            if (this.mConnection != null) {
                throw new IOException("Already open");
            }
            this.mConnection = connection;
            try {
                // The layout is chosen by interface count. With more than two interfaces,
                // interface 2 is used alone (a device with 3 interfaces claims index 2). With
                // exactly one, interface 0 is used. With any other count, such as 2, control goes
                // on interface 0 and data on interface 1.
                if (2 < this.mDevice.getInterfaceCount()) {
                    claimSharedInterface(2);
                } else if (1 == this.mDevice.getInterfaceCount()) {
                    claimSharedInterface(0);
                } else {
                    Log.d(TAG, "trying default interface logic");
                    claimSeparateInterfaces();
                }

                if (this.asyncReadsEnabled) {
                    Log.d(TAG, "Async reads enabled");
                } else {
                    Log.d(TAG, "Async reads disabled.");
                }
                openSucceeded = true;
            } finally {
                if (!openSucceeded) {
                    this.mConnection = null;
                    this.controlEndpoint = null;
                    this.readEndpoint = null;
                    this.writeEndpoint = null;
                }
            }

        }


        /**
         * Treats one interface as both control and data, so controlInterface and dataInterface
         * reference the same object. claimInterface with force set to true lets Android detach a
         * kernel driver bound to that interface.
         */
        private void claimSharedInterface(int interfaceIndex) throws IOException {
            this.controlInterface = this.mDevice.getInterface(interfaceIndex);
            Log.d(TAG, "Control iface=" + this.controlInterface);
            this.dataInterface = this.mDevice.getInterface(interfaceIndex);
            Log.d(TAG, "data iface=" + this.dataInterface);
            if (this.mConnection.claimInterface(this.controlInterface, true)) {
                int endCount = this.controlInterface.getEndpointCount();
                Log.d(TAG, "endCount = " + endCount);
                // With fewer than three endpoints the interrupt-in, bulk-in and bulk-out trio
                // cannot exist, so the method fails before scanning.
                if (endCount < 3) {
                    Log.d(TAG, "not enough endpoints - need 3. count=" + this.controlInterface.getEndpointCount());
                    throw new IOException("Insufficient number of endpoints(" + this.controlInterface.getEndpointCount() + ")");
                }
                this.controlEndpoint = null;
                this.readEndpoint = null;
                this.writeEndpoint = null;
                Log.d(TAG, "endCount = " + endCount);

                for (int i = 0; i < endCount; i++) {
                    UsbEndpoint currentEndpoint = this.controlInterface.getEndpoint(i);
                    // Type 3 equals UsbConstants.USB_ENDPOINT_XFER_INT and type 2 equals
                    // USB_ENDPOINT_XFER_BULK. A later endpoint of the same kind replaces an
                    // earlier match until all three are set.
                    if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_IN && currentEndpoint.getType() == 3) {
                        this.controlEndpoint = currentEndpoint;
                        Log.d(TAG, "Found controlling endpoint " + this.controlEndpoint.getAddress());
                    } else if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_IN && currentEndpoint.getType() == 2) {
                        this.readEndpoint = currentEndpoint;
                        Log.d(TAG, "Found reading endpoint " + this.readEndpoint.getAddress());
                    } else if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_OUT && currentEndpoint.getType() == 2) {
                        this.writeEndpoint = currentEndpoint;
                        Log.d(TAG, "Found writing endpoint " + this.writeEndpoint.getAddress());
                    }
                    // Returns at the first index where all three are set, so endpoints after that
                    // index are not examined.
                    if (this.controlEndpoint != null && this.readEndpoint != null && this.writeEndpoint != null) {
                        Log.d(TAG, "Found all required endpoints");
                        return;
                    }
                }
                // Reached only when the scan ends without all three; one missing kind is enough to
                // throw and trigger the cleanup in open.
                if (this.controlEndpoint == null || this.readEndpoint == null || this.writeEndpoint == null) {
                    Log.d(TAG, "Could not establish all endpoints");
                    throw new IOException("Could not establish all endpoints");
                }
                return;
            }
            throw new IOException("Could not claim shared control/data interface.");
        }

        /**
         * Claims interface 0 for control and interface 1 for data. Endpoint 0 of interface 0
         * becomes the control endpoint whatever its direction or type.
         */
        private void claimSeparateInterfaces() throws IOException {
            Log.d(TAG, "claiming interfaces, count=" + this.mDevice.getInterfaceCount());

            this.controlInterface = this.mDevice.getInterface(0);
            Log.d(TAG, "Control iface=" + this.controlInterface);

            if (this.mConnection.claimInterface(this.controlInterface, true)) {
                Log.d(TAG, "[1]mControlInterface.getEndpointCount :" + controlInterface.getEndpointCount());
                this.controlEndpoint = this.controlInterface.getEndpoint(0);
                Log.d(TAG, "Control endpoint direction: " + this.controlEndpoint.getDirection());


                Log.d(TAG, "Claiming data interface.");
                this.dataInterface = this.mDevice.getInterface(1);
                Log.d(TAG, "data iface=" + this.dataInterface);

                if (this.mConnection.claimInterface(this.dataInterface, true)) {
                    int endCount = this.dataInterface.getEndpointCount();
                    for (int i = 0; i < endCount; i++) {
                        UsbEndpoint currentEndpoint = this.dataInterface.getEndpoint(i);
                        Log.d(TAG, "ep.getDirection() " + currentEndpoint.getDirection());
                        Log.d(TAG, "ep.getType()" + currentEndpoint.getType());

                        // Only bulk endpoints are matched here; interrupt or other endpoint types
                        // on the data interface are skipped.
                        if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_IN && currentEndpoint.getType() == 2) {
                            this.readEndpoint = currentEndpoint;
                            Log.d(TAG, "Found reading endpoint " + this.readEndpoint.getAddress());
                        } else if (currentEndpoint.getDirection() == UsbConstants.USB_DIR_OUT && currentEndpoint.getType() == 2) {
                            this.writeEndpoint = currentEndpoint;
                            Log.d(TAG, "Found writing endpoint " + this.writeEndpoint.getAddress());
                        }

                        if (this.controlEndpoint != null && this.readEndpoint != null && this.writeEndpoint != null) {
                            Log.d(TAG, "Found all required endpoints");
                            break;
                        }
                    }
                    // These checks only log, and the method returns normally whether or not a read
                    // or write endpoint was found.
                    if (this.readEndpoint != null) {
                        Log.d(TAG, "Read endpoint direction: " + this.readEndpoint.getDirection());
                    }
                    if (this.writeEndpoint != null) {
                        Log.d(TAG, "Write endpoint direction: " + this.writeEndpoint.getDirection());
                        return;
                    }
                    return;
                }
                throw new IOException("Could not claim data interface.");
            }
            throw new IOException("Could not claim control interface.");
        }

        /**
         * Sends an outbound control transfer with request type 33, index 0 and a 5000 ms timeout.
         * A null buf sends length 0 with no data stage, and the controlTransfer result is returned
         * unchanged.
         */
        private int sendVendorRequest(int request, int value, byte[] buf) {
            int dataLength = 0;
            if (buf != null) {
                dataLength = buf.length;
            }
            return this.mConnection.controlTransfer(REQUEST_TYPE_VENDOR_OUT, request, value, 0, buf, dataLength, 5000);
        }

        /**
         * Closes and drops the connection but leaves the endpoint fields set; the next open
         * replaces them. A second close throws.
         */
        public void close() throws IOException {
            if (this.mConnection == null) {
                throw new IOException("Already closed");
            }
            this.mConnection.close();
            this.mConnection = null;
        }

        /**
         * Reads into the shared mReadBuffer under its lock and then copies into dest, so at most
         * min(dest.length, mReadBuffer.length) bytes arrive per call.
         */
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            Log.d(TAG, "mEnableAsyncReads=" + this.asyncReadsEnabled);
            synchronized (this.mReadBufferLock) {
                int readAmt = Math.min(dest.length, this.mReadBuffer.length);
                int numBytesRead = this.mConnection.bulkTransfer(this.readEndpoint, this.mReadBuffer, readAmt, timeoutMillis);
                Log.d(TAG, "numBytesRead=" + numBytesRead);
                // A failed or timed-out bulk transfer returns -1 only when the timeout passed was
                // Integer.MAX_VALUE, otherwise 0, so a finite wait reads as "no data".
                if (numBytesRead < 0) {
                    return timeoutMillis == Integer.MAX_VALUE ? -1 : 0;
                }
                System.arraycopy(this.mReadBuffer, 0, dest, 0, numBytesRead);
                return numBytesRead;
            }
        }

        /**
         * Loops until every byte of src has been accepted, sending at most mWriteBuffer.length
         * bytes per transfer, and returns src.length on success.
         */
        public int write(byte[] src, int timeoutMillis) throws IOException {
            int offset = 0;
            while (offset < src.length) {
                int amtWritten;
                int writeLength;
                synchronized (this.mWriteBufferLock) {
                    byte[] writeBuffer;
                    writeLength = Math.min(src.length - offset, this.mWriteBuffer.length);
                    // The first chunk is sent straight from src because bulkTransfer reads from
                    // index 0. Later chunks must be copied to the front of mWriteBuffer. Example:
                    // 100 bytes with a 64-byte buffer sends 64 bytes from src, then copies bytes
                    // 64 to 99 and sends those 36.
                    if (offset == 0) {
                        writeBuffer = src;
                    } else {

                        System.arraycopy(src, offset, this.mWriteBuffer, 0, writeLength);
                        writeBuffer = this.mWriteBuffer;
                    }

                    amtWritten = this.mConnection.bulkTransfer(this.writeEndpoint, writeBuffer, writeLength, timeoutMillis);
                }
                // Zero or negative means nothing was accepted, so the method throws rather than
                // loop forever. A short positive write just advances offset, and the rest is sent
                // on the next pass.
                if (amtWritten <= 0) {
                    throw new IOException("Error writing " + writeLength + " bytes" + " at offset " + offset + " length=" + src.length);
                }
                Log.d(TAG, "Wrote amt=" + amtWritten + " attempted=" + writeLength);
                offset += amtWritten;
            }
            return offset;
        }

        /**
         * Builds a 7-byte line-coding block and sends it as request 32 with value 0. An invalid
         * stopBits or parity throws before anything is sent.
         */
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
            int stopBitsByte;
            int parityBitesByte;
            // stopBits 1 maps to 0, 3 to 1 and 2 to 2; parity values 0 to 4 pass through
            // unchanged.
            switch (stopBits) {
                case 1:
                    stopBitsByte = 0;
                    break;
                case 3:
                    stopBitsByte = 1;
                    break;
                case 2:
                    stopBitsByte = 2;
                    break;
                default:
                    throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
            }
            switch (parity) {
                case 0:
                    parityBitesByte = 0;
                    break;
                case 1:
                    parityBitesByte = 1;
                    break;
                case 2:
                    parityBitesByte = 2;
                    break;
                case 3:
                    parityBitesByte = 3;
                    break;
                case 4:
                    parityBitesByte = 4;
                    break;
                default:
                    throw new IllegalArgumentException("Bad value for parity: " + parity);
            }
            // The baud rate fills the first four bytes little-endian, followed by stop bits,
            // parity and data bits. For example, 115200 (0x0001C200) becomes 0x00, 0xC2, 0x01,
            // 0x00. dataBits is not range-checked and is cast to a byte.
            byte[] msg = new byte[]{(byte) (baudRate & 255), (byte) ((baudRate >> 8) & 255), (byte) ((baudRate >> 16) & 255), (byte) ((baudRate >> 24) & 255), (byte) stopBitsByte, (byte) parityBitesByte, (byte) dataBits};
            sendVendorRequest(SET_LINE_CODING, 0, msg);
        }


        /**
         * No modem status is read; CD, CTS, DSR and RI all return false whatever the device
         * reports.
         */
        public boolean getCD() throws IOException {
            return false;
        }


        public boolean getCTS() throws IOException {
            return false;
        }


        public boolean getDSR() throws IOException {
            return false;
        }


        public boolean getDTR() throws IOException {
            return this.dtrEnabled;
        }


        /**
         * Caches the value, then resends both line states together, so RTS keeps its last setting.
         */
        public void setDTR(boolean value) throws IOException {
            this.dtrEnabled = value;
            updateControlLines();
        }


        public boolean getRI() throws IOException {
            return false;
        }


        public boolean getRTS() throws IOException {
            return this.rtsEnabled;
        }


        public void setRTS(boolean value) throws IOException {
            this.rtsEnabled = value;
            updateControlLines();
        }

        /**
         * Packs RTS into bit 1 and DTR into bit 0 of the request value: both on gives 3, and RTS
         * alone gives 2.
         */
        private void updateControlLines() {
            sendVendorRequest(SET_CONTROL_LINE_STATE, (this.rtsEnabled ? 2 : 0) | (this.dtrEnabled ? 1 : 0), null);
        }
    }

    /**
     * Creates the single port up front; getPorts hands out this same instance on every call.
     */
    public X990SerialDriver(UsbDevice device) {
        this.mDevice = device;
        this.mPort = new X990Port(this.mDevice, 0);

    }

    /**
     * Builds a new map on each call. LinkedHashMap keeps insertion order, and the single key maps
     * to a two-element int array.
     */
    public static Map<Integer, int[]> getSupportedDevices() {
        Map<Integer, int[]> supportedDevices = new LinkedHashMap<>();
        supportedDevices.put(1478,
                new int[]{37009, 37265});
        return supportedDevices;
    }

    public UsbDevice getDevice() {
        return this.mDevice;
    }


    /**
     * Collections.singletonList is immutable, so callers cannot add or remove ports.
     */
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(this.mPort);
    }
}
