/*
 * Static stream helpers: quiet closing of streams and cursors, buffered copying, and reading a
 * whole stream into bytes or text. The copy methods leave both streams open for the caller, while
 * toByteArray and toString close their input themselves. The private constructor keeps the class
 * from being instantiated.
 */
package com.torsavik.homeparnter.enjoycrop.utils;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

@SuppressWarnings("unused")
public class IOUtils {
    /**
     * 8 KiB, the buffer size used by the two-argument copyStream.
     */
    static final int DEFAULT_BUFFER_SIZE = 8 * 1024;

    private IOUtils() {
    }

    /**
     * A null argument is a no-op, and any Throwable from close is swallowed, errors included.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void copyStream(InputStream is, OutputStream out) throws IOException {
        copyStream(is, out, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads until read returns -1, then flushes the output; neither stream is closed here, so the
     * caller still owns both.
     */
    public static void copyStream(InputStream is, OutputStream out, int buffer_size) throws IOException {
        final byte[] buffer = new byte[buffer_size];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    /**
     * Returns null for a null stream; the finally block closes the input even when reading throws.
     */
    public static byte[] toByteArray(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = in.read(buffer))) {
                output.write(buffer, 0, n);
            }

            return output.toByteArray();
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
    }
    /**
     * Decodes with the platform default charset. An IOException prints a stack trace and yields
     * null. Closing the reader also closes is.
     */
    public static String toString(InputStream is) {
        StringWriter writer = null;
        char[] buffer = null;
        InputStreamReader in = null;

        try {
            writer= new StringWriter();
            buffer = new char[1024];
            in = new InputStreamReader(is);

            int count;
            while ((count = in.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }

            return writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }

        return null;
    }
}
