/*
 * Example run on the Robolectric host (README: mvn -q test -Dtest=Example): installs the stand-ins,
 * starts the SDK with DeviceMaster.init, and prints the device states, the terminal SN and a
 * magnetic card that the SDK reads from replies queued on the K21 stand-in, then prints a line.
 */
package com.evretec.example;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.K21Replies;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.DeviceState;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.smartposapi.magcard.Magcard;
import com.evretec.smartposapi.printer.Align;
import com.evretec.smartposapi.printer.FontLattice;
import com.evretec.smartposapi.printer.Printer2;
import com.evretec.smartposapi.printer.TextEntity;
import com.evretec.smartposapi.terminal.TerminalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Example {

    /** Run by the README's example command (mvn test -Dtest=Example) on the Robolectric host. */
    @Test
    public void main() throws Exception {
        run(RuntimeEnvironment.getApplication());
    }

    /** K21 command "read string parameter" (TerminalCommand.readStringParam); param 0x01 = SN. */
    static final byte[] CMD_READ_STRING_PARAM = {(byte) 0xFF, 0x02};
    /** K21 command "printer status" (PrinterCommand.getPrintStatus); reply data[0] is the status byte. */
    static final byte[] CMD_PRINTER_STATUS = {0x1B, 0x47};
    /** K21 commands "search magnetic card" and "read tracks" (CmdMagcard). */
    static final byte[] CMD_MAG_SEARCH = {(byte) 0xD1, 0x01};
    static final byte[] CMD_MAG_READ = {(byte) 0xD1, 0x04};
    /** K21 command "print a raster band" (PrinterCommand); reply data[0] is the printer status. */
    static final byte[] CMD_PRINT = {0x1B, 0x50};

    public static void run(Application app) throws Exception {
        run(app, System.out);
    }

    public static void run(Application app, PrintStream out) throws Exception {
        HostStandIns host = HostStandIns.install(app);

        // The device's input: the printer reports status 0x00 (ready), and the SN parameter.
        host.k21.queueReply(CMD_PRINTER_STATUS, "00", new byte[]{0x00});
        host.k21.queueReply(CMD_READ_STRING_PARAM, "00", K21Replies.llvar("N86000012345"));

        DeviceMaster.getInstance().init(app);
        HostStandIns.idleLoopers();

        out.println("Device states:");
        List<DeviceState> states = DeviceMaster.getInstance().getAllDeviceStates();
        for (DeviceState s : states) {
            if (s == null) {
                out.println("  (none)");
            } else {
                out.println(String.format("  0x%02X %s %s", s.getStateType(), s.getStateCode(), s.getStateMsg()));
            }
        }

        String sn = TerminalManager.getInstance().getSN();
        out.println("Terminal SN: " + sn);

        // A swiped card: search reports it, then the read reply holds the masked card number and
        // the three tracks (track 2 only here).
        host.k21.queueReply(CMD_MAG_SEARCH, "00", new byte[]{1, 1});
        host.k21.queueReply(CMD_MAG_READ, "00", K21Replies.cat(new byte[]{0},
                new byte[]{0x62, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0xFF, (byte) 0xFF},
                new byte[20], new byte[]{1}, K21Replies.llvar(""), K21Replies.llvar("6222334455667788=2512101"),
                K21Replies.llvar(""), new byte[]{0x02}));
        out.println("Magnetic card search: " + Magcard.getInstance().search(30000));
        CardInfo card = Magcard.getInstance().readUnEncryptTrack();
        out.println("Card: " + card.getCardNo() + " track 2 " + card.getTk2());

        host.k21.queueReply(CMD_PRINT, "00", new byte[]{0x00});
        Printer2.getInstance().appendTextEntity2(new TextEntity("Hello", FontLattice.TWENTY_FOUR, false, Align.CENTER));
        out.println("Printed a line: " + Printer2.getInstance().startPrint());

        out.println("Commands the K21 received:");
        for (K21Device.Received r : host.k21.getReceived()) {
            String line = r.toString();
            out.println("  " + (line.length() > 72 ? line.substring(0, 72) + "..." : line));
        }
    }
}
