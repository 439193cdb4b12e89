/*
 * Measures network traffic in two separate ways. rxBytes, txBytes and total report per-uid byte
 * counts from TrafficStats, which a readable /proc/uid_stat file can replace. start runs a timer
 * that posts, once per second, the change in device-wide received bytes in kilobytes to the
 * Handler, until stop cancels it. The monitored uid is a static field shared by every instance,
 * and only the three-argument constructor sets it. An object from getInstance therefore reads
 * whatever uid was set last, which is 0 if none was.
 */
package com.evretec.smartposapi.device.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.evretec.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficMonitor {
    // Constants
    private static final String TAG = "test";
    /**
     * Matches the -1 that TrafficStats returns when a counter is unsupported.
     */
    private static final int INVALID = -1;

    private final int step = 1;
    /**
     * Because step is fixed at 1, tick always equals step at the check, so a message is sent on
     * every timer run; a larger step would send one message every step runs.
     */
    private int tick = 1;
    private Context context;
    private Handler handler;
    private static TrafficMonitor instance;

    /**
     * Only the first call's context and handler are kept; later arguments are ignored once the
     * instance exists.
     */
    public static TrafficMonitor getInstance(Context ctx, Handler hand) {
        if (instance == null) {
            instance = new TrafficMonitor(ctx, hand);
        }

        return instance;
    }

    private long lastBytes = 0;
    private Timer timer = null;

    static int uid;

    /**
     * Writes the static uid, so this also changes the uid used by every other instance, including
     * the shared one.
     */
    public TrafficMonitor(Context context, Handler hand, int monUid) {
        this.context = context;
        handler = hand;
        uid = monUid;
    }

    public TrafficMonitor(Context context, Handler hand) {
        this.context = context;
        handler = hand;
    }

    /**
     * Returns -1 if either direction is unavailable; otherwise the two are added, so rx 500 and tx
     * 300 give 800.
     */
    public long total() {
        long rx = -1;
        long tx = -1;

        rx = rxBytes();
        tx = txBytes();

        if (rx != -1 && tx != -1) {
            return rx + tx;
        } else {
            return -1;
        }
    }

    public long rxBytes() {
        long rx = INVALID;
        long uidRx = INVALID;

        // An unsupported counter returns at once, and the uid_stat file is then not read at all.
        uidRx = TrafficStats.getUidRxBytes(uid);

        if (uidRx == INVALID) {
            return INVALID;
        }
        Log.i(TAG, uidRx + "--1");

        // IN BYTES
        rx = uidRx;

        RandomAccessFile rafIn = null;
        RandomAccessFile rafIn_tcp = null;

        try {
            // The value from the uid_stat file, when readable, replaces the TrafficStats figure; a
            // missing file keeps the TrafficStats value.
            rafIn = new RandomAccessFile("/proc/uid_stat/" + uid
                    + "/tcp_rcv", "r");
            rx = Long.parseLong(rafIn.readLine());
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "FileNotFoundException: " + fnfe.getMessage());
        } catch (IOException ioe) {
            Log.e(TAG, "IOException: " + ioe.getMessage());
            ioe.printStackTrace();
        } finally {
            try {
                if (rafIn != null) {
                    rafIn.close();
                }
                if (rafIn_tcp != null) {
                    rafIn_tcp.close();
                }
            } catch (IOException ioer) {
                Log.d(TAG,
                        "Close RandomAccessFile exception: "
                                + ioer.getMessage());
            }
        }

        Log.i(TAG, rx + "--2");

        return rx;
    }

    public long txBytes() {
        long tx = INVALID;
        long uidTx = INVALID;

        // Follows the same steps as rxBytes, but with the sent-bytes counter and the tcp_snd file.
        uidTx = TrafficStats.getUidTxBytes(uid);

        if (uidTx == INVALID) {
            return INVALID;
        }

        // OUT BYTES
        tx = uidTx;

        RandomAccessFile rafOut = null;
        RandomAccessFile rafOut_tcp = null;

        try {
            rafOut_tcp = new RandomAccessFile("/proc/uid_stat/" + uid
                    + "/tcp_snd", "r");
            tx = Long.parseLong(rafOut_tcp.readLine());
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "FileNotFoundException: " + fnfe.getMessage());
        } catch (IOException ioe) {
            Log.e(TAG, "IOException: " + ioe.getMessage());
            ioe.printStackTrace();
        } finally {
            try {
                if (rafOut != null) {
                    rafOut.close();
                }
                if (rafOut_tcp != null) {
                    rafOut_tcp.close();
                }
            } catch (IOException ioer) {
                Log.d(TAG,
                        "Close RandomAccessFile exception: "
                                + ioer.getMessage());
            }
        }

        return tx;
    }


    /**
     * These device-wide totals ignore uid; only deltaKb and the timer use them.
     */
    public static long totalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    public static long totalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    public double deltaKb() {
        long K_BYTE = 1024;
        long nb = totalRxBytes();
        // A lastBytes of 0 is treated as no baseline, so the first call without start only sets
        // the baseline and returns 0.0.
        if (lastBytes == 0)
            lastBytes = nb;

        long delta = nb - lastBytes;

        lastBytes = nb;
        // Converts to kilobytes and rounds half-up to one decimal. For example, a baseline of
        // 2,048,000 and a reading of 2,099,712 give 51,712 bytes, which is 50.5. A counter that
        // drops below the baseline gives a negative result.
        double d = delta / (double) K_BYTE;
        BigDecimal decimal = new BigDecimal(d);//保留一位小数，后面是保留位数
        double result = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }

    public void start() {


        // Setting the baseline here makes the first timer run report only the traffic of its first
        // second.
        lastBytes = totalRxBytes();

        // Cancelling any earlier timer keeps repeated start calls from leaving two timers posting
        // messages.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new Timer();
            // The first run comes after one second and then repeats every second on the timer's
            // own thread; sendMessage passes each value to the handler's thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (tick == step) {
                        Message m = new Message();
                        m.what = 1;
                        // The delta is autoboxed to a Double, so receivers read m.obj as a Double
                        // alongside the message code 1.
                        m.obj = deltaKb();
                        handler.sendMessage(m);
                        tick = 1;
                    } else {
                        tick += 1;
                    }

                }
            }, 1000, 1000);
        }
    }


    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Looks up this application's own uid and returns -1 if the package is not found. It does not
     * store the result in the static uid field.
     */
    public int getUid() {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            return ai.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return INVALID;
    }
}
