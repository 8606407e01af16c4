// Stand-in for the AdvancedLuban library, which is not served: written from how the app calls it.
// Compresses an image into a new JPEG file in a cache directory on a background thread and
// reports on the main thread. The source file is never changed or handed back.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {

    /** Longer side at most 1280 px, JPEG quality 60, then the max size if one is set. */
    public static final int THIRD_GEAR = 3;

    private static final int THIRD_GEAR_LONG_SIDE = 1280;
    private static final int THIRD_GEAR_QUALITY = 60;
    private static final int MIN_QUALITY = 10;

    private static final AtomicInteger COUNTER = new AtomicInteger();
    // Files still being written or not yet handed to their listener; clearCache keeps them.
    private static final Set<String> PENDING = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File source;
    private final File cacheDir;
    private int maxSizeKb;

    private Luban(File source, File cacheDir) {
        this.source = source;
        this.cacheDir = cacheDir;
    }

    /** cacheDir must be an existing directory; the compressed files are written there. */
    public static Luban compress(File file, File cacheDir) {
        if (cacheDir == null || !cacheDir.isDirectory()) {
            throw new IllegalArgumentException("cache dir is not an existing directory: " + cacheDir);
        }
        return new Luban(file, cacheDir);
    }

    /** Only THIRD_GEAR is known here. */
    public Luban putGear(int gear) {
        if (gear != THIRD_GEAR) {
            throw new IllegalArgumentException("unknown gear: " + gear);
        }
        return this;
    }

    /** The largest size of the compressed file in KB; 0 for no limit. */
    public Luban setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public void launch(final OnCompressListener listener) {
        final File target = new File(cacheDir,
                "luban_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        PENDING.add(target.getAbsolutePath());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    compressTo(target);
                } catch (Throwable e) {
                    target.delete();
                    error = e;
                }
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PENDING.remove(target.getAbsolutePath());
                        if (failure == null) {
                            listener.onSuccess(target);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }, "Luban");
        thread.setDaemon(true);
        thread.start();
    }

    /** Deletes the files in the cache directory, except those of compressions still running. */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !PENDING.contains(file.getAbsolutePath())) {
                file.delete();
            }
        }
    }

    private void compressTo(File target) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a readable image: " + source);
        }
        // Decode at a power-of-two reduction that still keeps the longer side at least the target.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= THIRD_GEAR_LONG_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not a readable image: " + source);
        }
        bitmap = scaleDown(bitmap, THIRD_GEAR_LONG_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));

        int quality = THIRD_GEAR_QUALITY;
        byte[] bytes = encode(bitmap, quality);
        long maxBytes = maxSizeKb * 1024L;
        while (maxBytes > 0 && bytes.length > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            bytes = encode(bitmap, quality);
        }
        while (maxBytes > 0 && bytes.length > maxBytes && bitmap.getWidth() > 16 && bitmap.getHeight() > 16) {
            bitmap = scaleDown(bitmap, 0.8f);
            bytes = encode(bitmap, quality);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, float scale) {
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static byte[] encode(Bitmap bitmap, int quality) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IOException("JPEG encoding failed");
        }
        return out.toByteArray();
    }
}
