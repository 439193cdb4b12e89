/*
 * Implements IBaseSysDev by reading the terminal serial number through TerminalManager and handing
 * reboot and APK installation to a shell helper. The serial number is cached per instance and is
 * only fetched again while the cached value is empty or equals one of the two placeholder
 * constants.
 */
package com.evretec.smartposapi.systemupdate;

import android.content.Context;

import com.evretec.smartposapi.DeviceMaster;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.File;

/**
 * 系统更新，获取设备唯一标识，重启设备，安装APK，监听对接实现类
 */
public class BaseSysDevImpl implements IBaseSysDev {
    // 类成员变量
    private boolean installWaiting = true;
    private boolean installFlag = false;
    private ShellCmdHelper shellCmdHelper = new ShellCmdHelper();
    private TerminalManager terminalManager = TerminalManager.getInstance();
    // sn号
    private String snNum = "";
    public static final String defaultSn = "00000000000000";
    public static final String errorSn = "000000";

    @Override
    public String getTmSerialNum(Context context) {
        try {
            // 缓存的sn号无效时从设备获取，最多尝试两次
            if (StringUtil.isEmpty(this.snNum) || defaultSn.equals(this.snNum) || errorSn.equals(this.snNum)) {
                // 设备sn获取时，需要一次初始化设备连接操作
                DeviceMaster.getInstance().init(context);
                // Product command 1 returns the serial number; each read is preceded by a
                // DeviceMaster init so the device link is ready.
                this.snNum = terminalManager.getProductCmd((byte) 1);
                Log.e("XXX", "snNum----:" + snNum);
                // A second read is made only if the first gave an empty or placeholder value; a
                // placeholder from that read is still cached and returned, and the next call
                // retries.
                if (StringUtil.isEmpty(this.snNum) || defaultSn.equals(this.snNum) || errorSn.equals(this.snNum)) {
                    DeviceMaster.getInstance().init(context);
                    this.snNum = terminalManager.getProductCmd((byte) 1);
                    Log.e("XXX", "snNum:" + snNum);
                }
            } else {
                Log.e("XXX", snNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an empty result becomes defaultSn; for example, if both reads return "000000", that
        // value is returned unchanged.
        if (StringUtil.isEmpty(snNum)) {
            this.snNum = defaultSn;
        }
        return snNum;
    }

    @Override
    public String getBandNum() {
        return "12345678";
    }

    @Override
    public boolean reboot() {
        return shellCmdHelper.reboot();
    }

    @Override
    public boolean installApk(Context context, String path) {
        File installfile = new File(path);
        this.installWaiting = true;
        try {
            // A missing file returns false before the shell is used; any exception during install
            // also gives false.
            if (!installfile.exists()) {
                return false;
            }
            this.installFlag = shellCmdHelper.installApk(path);
            this.installWaiting = false;
            // 等待安装结果
            while (installWaiting) {
                Thread.sleep(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return this.installFlag;
    }
}
