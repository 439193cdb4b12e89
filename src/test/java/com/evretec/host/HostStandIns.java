/*
 * Test helper (not a stand-in itself): installs the host's stand-ins on a Robolectric Application —
 * the firmware service "SoSDKService" (com.evretec.SoSDKManager) handing out the K21 stand-in
 * (K21Device), and the smartpos service app (SmartPosService: package, versionCode, bound action
 * and binder) — and idles the loopers so that binds made on the SDK's "BindService" handler thread
 * complete. Used by the tests and by the example.
 */
package com.evretec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.evretec.SoSDKManager;
import com.evretec.VfSDKManager;
import com.evretec.smartposapi.DeviceMaster;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class HostStandIns {

    /** Name under which the firmware serves com.evretec.SoSDKManager. */
    public static final String SO_SDK_SERVICE = "SoSDKService";
    /** Name under which newer firmware serves com.evretec.VfSDKManager. */
    public static final String VF_SDK_SERVICE = "VfSDKService";

    /** The K21 co-processor: queue its replies, read what the SDK sent. */
    public final K21Device k21;
    /** The firmware's SoSDKService (hands out k21). */
    public final SoSDKManager soSdk;
    /** The smartpos service app bound by ApiServiceFactory. */
    public final SmartPosService smartPos;

    private HostStandIns(K21Device k21, SoSDKManager soSdk, SmartPosService smartPos) {
        this.k21 = k21;
        this.soSdk = soSdk;
        this.smartPos = smartPos;
    }

    /**
     * Resets the SDK's link singletons left by an earlier test, then registers fresh stand-ins on
     * the application: SoSDKService, and the smartpos service app (installed package with its
     * versionCode, a resolvable service for its action, and its binder). Call before
     * DeviceMaster.init.
     */
    public static HostStandIns install(Application app) {
        resetLinkSingletons();

        K21Device k21 = new K21Device();
        SoSDKManager soSdk = new SoSDKManager(k21);
        SmartPosService smartPos = new SmartPosService();

        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(SO_SDK_SERVICE, soSdk);

        installServiceApp(app, SmartPosService.PACKAGE, SmartPosService.VERSION_CODE,
                SmartPosService.ACTION, SmartPosService.SERVICE_CLASS, smartPos);

        return new HostStandIns(k21, soSdk, smartPos);
    }

    /** install(app), then DeviceMaster.init(app), then idleLoopers(): the K21 link and the smartpos service are bound. */
    public static HostStandIns installAndInit(Application app) {
        HostStandIns host = install(app);
        DeviceMaster.getInstance().init(app);
        idleLoopers();
        return host;
    }

    /**
     * Also registers a VfSDKService. Only for code that goes through the wrapper
     * com.evretec.smartposapi.SoSDKManager, which then prefers it over SoSDKService.
     */
    public static VfSDKManager installVfSdkService(Application app) {
        VfSDKManager vf = new VfSDKManager();
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(VF_SDK_SERVICE, vf);
        return vf;
    }

    /**
     * Makes a service app known to the package manager (package + versionCode), resolvable for
     * the action, and bindable to the given binder.
     */
    public static void installServiceApp(Application app, String packageName, int versionCode,
                                         String action, String serviceClass, android.os.IBinder binder) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = versionCode;
        packageInfo.versionName = String.valueOf(versionCode);
        packageInfo.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);

        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = packageName;
        serviceInfo.name = serviceClass;
        serviceInfo.applicationInfo = appInfo;
        serviceInfo.exported = true;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = serviceInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), resolveInfo);

        ComponentName component = new ComponentName(packageName, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        // An implicit bind (action and package) would otherwise get the binder registered last.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(packageName), component, binder);
    }

    /**
     * Runs what is queued on every looper: first the background ones (the SDK's "BindService"
     * thread, where bindService is called), then the main one (where Robolectric delivers
     * onServiceConnected); a few rounds, since each can post to the other.
     */
    public static void idleLoopers() {
        Looper main = Looper.getMainLooper();
        for (int round = 0; round < 3; round++) {
            for (Looper looper : new ArrayList<Looper>(ShadowLooper.getAllLoopers())) {
                if (looper == main) {
                    continue;
                }
                try {
                    shadowOf(looper).idle();
                } catch (RuntimeException e) {
                    // a looper that an earlier test quit: nothing to run there
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The SDK keeps its link in singletons (TransferManager, AbsTransfer, SdkTransfer,
     * ApiServiceFactory, ServiceBinder, DeviceMaster); Robolectric keeps static state between tests
     * of one sandbox. Dropping them (and quitting the old BindService thread) lets each test's
     * DeviceMaster.init bind that test's stand-ins.
     */
    public static void resetLinkSingletons() {
        Object oldBinder = readStatic("com.evretec.smartposapi.aidl.ServiceBinder", "instance");
        if (oldBinder != null) {
            Object thread = readField(oldBinder, "com.evretec.smartposapi.aidl.ServiceBinder", "handlerThread");
            if (thread instanceof HandlerThread) {
                ((HandlerThread) thread).quitSafely();
            }
        }
        String[][] singletons = {
                {"com.evretec.smartposapi.aidl.ServiceBinder", "instance"},
                {"com.evretec.smartposapi.aidl.ApiServiceFactory", "INSTANCE"},
                {"com.evretec.command.transfer.SdkTransfer", "instance"},
                {"com.evretec.command.AbsTransfer", "instance"},
                {"com.evretec.command.TransferManager", "instance"},
                {"com.evretec.smartposapi.DeviceMaster", "self"},
                {"com.evretec.smartposapi.systemupdate.DevFactory", "bseSysDev"},
                {"com.evretec.command.device.DeviceModel", "cachedModel"},
                {"com.evretec.command.device.DeviceModels", "cachedModel"},
                {"com.evretec.command.device.DeviceModels", "cachedSecurityModel"},
        };
        for (String[] s : singletons) {
            writeStatic(s[0], s[1], null);
        }
        // ScannerManager keeps the scanner binder of the service it first met.
        Object scanner = readStatic("com.evretec.smartposapi.scanner.ScannerManager", "INSTANCE");
        ReflectionHelpers.setField(scanner, "mService", null);
    }

    // ------------------------------------------------------------ reflection helpers

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object readStatic(String className, String name) {
        try {
            return field(className, name).get(null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + className + "." + name, e);
        }
    }

    private static Object readField(Object target, String className, String name) {
        try {
            return field(className, name).get(target);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + className + "." + name, e);
        }
    }

    private static void writeStatic(String className, String name, Object value) {
        try {
            field(className, name).set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException("cannot reset " + className + "." + name, e);
        }
    }
}
