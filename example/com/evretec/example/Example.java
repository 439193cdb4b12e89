/*
 * Example run on the Robolectric host (README: mvn -q test -Dtest=Example): installs the stand-ins, starts the SDK with
 * DeviceMaster.init, and prints the device states and the terminal SN that the SDK reads from
 * replies queued on the K21 stand-in.
 */
package com.evretec.example;

import android.app.Application;

import com.evretec.host.HostStandIns;
import com.evretec.host.K21Device;
import com.evretec.host.K21Replies;
import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.DeviceState;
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

        out.println("Commands the K21 received:");
        for (K21Device.Received r : host.k21.getReceived()) {
            out.println("  " + r);
        }
    }
}
