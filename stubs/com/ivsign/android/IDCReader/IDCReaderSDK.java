/*
 * Stand-in for: the ID-card photo decoder library (com.ivsign.android.IDCReader), a device codec
 * that no registry serves. Only the members that the project calls. Init succeeds and unpack
 * decodes no photo data: it reports success and writes a plain placeholder photo (one solid colour,
 * 102x126, PNG data) to the file that the callers then read, <external storage>/wltlib/zp.bmp.
 */
package com.ivsign.android.IDCReader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDCReaderSDK {

    /** 0 = ready. */
    public static int Init() {
        return 0;
    }

    /** 1 = photo decoded: writes the placeholder photo; 0 if it cannot be written. */
    public static int unpack(byte[] wltData, byte[] info) {
        File file = new File(Environment.getExternalStorageDirectory(), "wltlib/zp.bmp");
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return photo.compress(Bitmap.CompressFormat.PNG, 100, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        } finally {
            photo.recycle();
        }
    }
}
