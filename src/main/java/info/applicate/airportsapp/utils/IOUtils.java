/*
 * Stream helpers: gzip-compressing a string into bytes, and closing a stream while ignoring
 * failures.
 */
package info.applicate.airportsapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class IOUtils {

    /** GZIP of the UTF-8 text; null if it cannot be written. */
    public static byte[] compress(String string) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(string.getBytes("UTF-8"));
            // Closing the gzip stream writes its trailer, so the bytes are read only after it.
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static void close(Closeable closeable) {
        // Null is accepted, so a finally block can close streams that were never opened.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
