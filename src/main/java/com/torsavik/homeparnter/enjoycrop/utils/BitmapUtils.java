package com.torsavik.homeparnter.enjoycrop.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.torsavik.homeparnter.enjoycrop.core.debug.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Writes the bitmap into the file as a JPEG at full quality. False for no bitmap or a failed
     * write.
     */
    public static boolean saveBitmaps(Context context, Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            L.error("saveBitmaps " + file + ": " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
