/*
 * Base for serial-port access: subclasses supply the raw open, read, write and buffer calls, and
 * this class builds timed reads and a write path on top of them. Each timed read polls
 * availableIn, reads the remaining bytes into the caller's buffer at a growing offset, and sleeps
 * SLEEP_TIME milliseconds between polls until the target count or the timeout. write wakes the
 * peer over GPIO after an idle gap, discards pending input, and then calls writeOnly.
 */
package com.evretec.smartposapi.apiservice.serialport;

import android.os.SystemClock;

import com.evretec.command.device.DeviceModel;
import com.evretec.k21gpio.K21GpioController;

import java.io.File;
import java.io.IOException;

public abstract class SerialPortWrapper {
    public abstract void closeSerialPort();

    public abstract boolean openSerialPort(File device, int baudrate)
            throws IOException;

    public abstract boolean isOpened();

    public abstract boolean writeOnly(byte[] buf) throws IOException;

    public abstract int availableIn() throws IOException;

    public abstract void flushOut() throws IOException;

    public abstract int read() throws IOException;

    public abstract int read(byte[] buf) throws IOException;

    public abstract int read(byte[] buf, int off, int len) throws IOException;

    public abstract void clearBuffer()  throws IOException;

    // Reads exactly length bytes; returns 0 when done, 2 on timeout.
    public int read(byte[] buf, int length, long timeout)
            throws IOException {
        // Elapsed time uses the wall clock and is checked only after each sleep, so a call can run
        // slightly past the timeout. A call with an int third argument binds to the abstract
        // read(byte[], int, int), so the timeout must be a long. Example: length 5 with 3 bytes
        // arriving in time returns 2, and buf holds those 3 bytes.
        long time_start = System.currentTimeMillis();
        long outtime = 0;
        int readLen = 0;

        while (true) {
            int avl = availableIn();
            if (avl > 0) {
                // Asks only for the bytes still missing and places them after those already read,
                // so data arriving in chunks fills buf contiguously.
                int ret = read(buf, readLen, length - readLen);
                if (ret > 0) {
                    readLen += ret;
                    if (length == readLen)
                        return 0;
                }
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outtime = System.currentTimeMillis() - time_start;
            if (outtime > timeout) {
                return 2;
            }
        }
    }

    // Fills buf completely; returns 0 when done, 2 on timeout.
    public int read(byte[] buf, long timeout) throws IOException {
        // Same loop with the target taken from buf.length, so the whole array must be filled to
        // return 0.
        long time_start = System.currentTimeMillis();
        long outtime = 0;
        int readLen = 0;
        int buflen = buf.length;

        while (true) {
            int avl = availableIn();
            if (avl > 0) {
                int ret = read(buf, readLen, buflen - readLen);
                if (ret > 0) {
                    readLen += ret;
                    if (buflen == readLen)
                        return 0;
                }
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outtime = System.currentTimeMillis() - time_start;
            if (outtime > timeout) {
                return 2;
            }
        }
    }

    // Reads up to length bytes and returns how many arrived before the timeout.
    public int read2(byte[] buf, int length, long timeout)
            throws IOException {
        // A timeout is not treated as an error here: the count read so far is returned, such as 3
        // when 5 were requested, or 0 when nothing arrived.
        long time_start = System.currentTimeMillis();
        long outtime = 0;
        int readLen = 0;

        while (true) {
            int avl = availableIn();
            if (avl > 0) {
                int ret = read(buf, readLen, length - readLen);
                if (ret > 0) {
                    readLen += ret;
                    if (length == readLen)
                        return readLen;
                }
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            outtime = System.currentTimeMillis() - time_start;
            if (outtime > timeout) {
                return readLen;
            }
        }

    }

    /**
     * Elapsed-realtime stamp of the last write; 0 means no write has happened yet, which forces a
     * wake-up on the first write.
     */
    private long wakeTime = 0;
    /**
     * Milliseconds slept between polls in the timed reads.
     */
    private static final int SLEEP_TIME = 1;

    private K21GpioController gpioController;

    // Wakes the peer after two minutes of idle time and drops stale input before writing.
    public void write(byte[] buf) throws IOException {
        long time = SystemClock.elapsedRealtime();
        if (wakeTime == 0 || time - wakeTime > 120000) {
            wakeUp();
        }
        // The stamp is refreshed on every write, so a wake-up happens only when the gap between
        // two consecutive writes exceeds the limit.
        wakeTime = time;
        while (true) {
            // Pending input is read one byte at a time and discarded until availableIn reports
            // none.
            int avl = availableIn();
            if (avl > 0) {
                this.read();
            } else {
                break;
            }
        }
        // writeOnly's boolean result is not passed back to the caller.
        writeOnly(buf);
    }


    // Pulses GPIO 92; the pulse shape depends on the security chip model.
    private void wakeUp() {
        // The controller is created on the first wake-up and reused afterwards.
        if (gpioController == null) {
            gpioController = new K21GpioController();
        }
        // For the matching model the line goes high, then low, then high again after 30 ms, ending
        // high; otherwise it stays high for 10 ms and ends low.
        if (DeviceModel.isSecurityModel("MH1902")) {
            gpioController.X990SetGpioValue(92, 1);
            gpioController.X990SetGpioValue(92, 0);
            SystemClock.sleep(30);
            gpioController.X990SetGpioValue(92, 1);
        } else {
            gpioController.X990SetGpioValue(92, 1);
            SystemClock.sleep(10);
            gpioController.X990SetGpioValue(92, 0);
        }
    }
}
