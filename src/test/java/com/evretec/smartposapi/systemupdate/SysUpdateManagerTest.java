package com.evretec.smartposapi.systemupdate;

import static com.evretec.host.K21Replies.llvar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.evretec.host.HostStandIns;
import com.evretec.host.MtmsServer;
import com.evretec.smartposapi.systemupdate.util.ConnectionHelper;
import com.evretec.smartposapi.systemupdate.util.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MTMS system update: terminal info to the update server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SysUpdateManagerTest {
    private static final byte[] READ_STRING_PARAM = {(byte) 0xFF, 0x02};

    @Test
    public void upTermInfosSendsTheK21SerialNumberAndReadsTheTaskList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns host = HostStandIns.installAndInit(app);
        host.k21.queueReply(READ_STRING_PARAM, "00", llvar("N86000012345"));
        MtmsServer server = new MtmsServer();
        try {
            final CountDownLatch done = new CountDownLatch(1);
            final StringBuilder result = new StringBuilder();
            SysUpdateManager manager = SysUpdateManager.getInstance(app);
            assertTrue(manager.upTermInfos(new OnUpInfoCallback() {
                @Override
                public void onError(String code, String message) {
                    result.append("error ").append(code);
                    done.countDown();
                }

                @Override
                public void onUpEnd(boolean update, List<UpdateAppInfo> appInfos, boolean mobile, int time) {
                    result.append("end ").append(update).append(' ').append(appInfos.size());
                    done.countDown();
                }
            }, MtmsServer.HOST));
            assertTrue(done.await(20, TimeUnit.SECONDS));

            assertEquals("end false 0", result.toString());
            Map<String, byte[]> request = server.requests.get(0);
            assertEquals("03", new String(request.get("9F30")));
            assertEquals("N86000012345", new String(request.get("9F3E")));
            assertEquals("0", new String(request.get("9F1E")));
            assertEquals("01", host.k21.getReceived(READ_STRING_PARAM).get(0).getParamsHex());
        } finally {
            server.close();
        }
    }

    @Test
    public void receiveReadsAShortReplyThatArrivesInTwoParts() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(MtmsServer.HOST));
        final byte[] body = "0123456789abcdef".getBytes();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    in.readFully(new byte[in.readUnsignedShort()]);
                    OutputStream out = socket.getOutputStream();
                    out.write(new byte[] {0, (byte) body.length});
                    out.write(body, 0, 4);
                    out.flush();
                    Thread.sleep(300);
                    out.write(body, 4, body.length - 4);
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        thread.start();
        try {
            ConnectionHelper conn = new ConnectionHelper(MtmsServer.HOST, server.getLocalPort(), 5000,
                    RuntimeEnvironment.getApplication());
            assertTrue(conn.connect());
            assertTrue(conn.send(new byte[] {1}, "test"));
            assertArrayEquals(body, conn.receive());
        } finally {
            thread.join(5000);
            server.close();
        }
    }

    @Test
    public void upgradeFromAnOlderVersionRecreatesTheTables() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE strategy (id INTEGER PRIMARY KEY AUTOINCREMENT, jobid VARCHAR(32))");
        new DBOpenHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 3, 4);
        android.database.Cursor columns = db.rawQuery("SELECT * FROM strategy", null);
        assertTrue(columns.getColumnIndex("md5encry") >= 0);
        columns.close();
        db.close();
    }
}
