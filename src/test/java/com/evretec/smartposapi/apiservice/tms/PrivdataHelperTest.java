package com.evretec.smartposapi.apiservice.tms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.evretec.host.HostStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 007 TMS private apps: PrivdataHelper lists the apks under the relative directory "privdata/app"
 * (here: under the test's working directory, filled and removed by the test).
 */
@RunWith(RobolectricTestRunner.class)
public class PrivdataHelperTest {

    @Test
    public void listsOneAppPerFolderHoldingAnApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostStandIns.installAndInit(app);
        File root = new File("privdata");
        assertTrue("privdata exists already", !root.exists());
        try {
            assertNull(PrivdataHelper.getInstance().getApps());
            File shop = new File("privdata/app/shop");
            assertTrue(shop.mkdirs() && new File("privdata/app/notes").mkdirs());
            new FileOutputStream(new File(shop, "readme.txt")).close();
            new FileOutputStream(new File(shop, "shop-2.apk")).close();
            new FileOutputStream(new File("privdata/app/notes", "notes.apk")).close(); // not an apk inside
            PackageInfo archive = new PackageInfo();
            archive.packageName = "com.example.shop";
            archive.versionName = "2.0";
            archive.versionCode = 20;
            shadowOf(app.getPackageManager()).setPackageArchiveInfo("privdata/app/shop/shop-2.apk", archive);

            TmsAppInfo[] apps = PrivdataHelper.getInstance().getApps();

            assertEquals(1, apps.length);
            assertEquals("shop-2.apk 2.0 com.example.shop 20 shop", apps[0].appName + " " + apps[0].versionName
                    + " " + apps[0].packageName + " " + apps[0].versionCode + " " + apps[0].path);
        } finally {
            delete(root);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
