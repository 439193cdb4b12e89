package com.evretec.smartposapi.device.usbserial;

import com.evretec.smartposapi.device.usbserial.driver.UsbSerialPort;

import java.io.IOException;

/**
 * Stand-in for the USB-serial driver library's I/O manager (a library Maven Central lacks): run()
 * reads the port until stop() and hands each chunk to the listener.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private static final int READ_TIMEOUT_MILLIS = 200;
    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean running;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int len = port.read(buffer, READ_TIMEOUT_MILLIS);
                if (len > 0 && listener != null) {
                    byte[] data = new byte[len];
                    System.arraycopy(buffer, 0, data, 0, len);
                    listener.onNewData(data);
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            running = false;
        }
    }
}
