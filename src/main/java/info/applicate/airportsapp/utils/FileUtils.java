/*
 * File helpers that write bytes to a file, create missing parent folders, resolve a MIME type,
 * test names for image extensions, and build the "<airport>.<six-digit note id>" identifiers and
 * the ".attachments/" folder names derived from them. The MIME lookup tries the extension table
 * first and falls back to the ContentResolver.
 */
package info.applicate.airportsapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

public class FileUtils {

    // file support
    public final static String DOCUMENTS_FOLDER = "docs/";

    /**
     * Returns false for a null file or any exception, and true once the data is written, flushed
     * and closed. The parent folder must already exist, or opening the stream fails and false is
     * returned.
     */
    public final static boolean writeStringToFile(byte[] data, final File file) {
        if (file == null) return false;
        try {
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

        } catch (final Exception e) {
            return false;
        } finally {
            IOUtils.close((Reader)null);
            IOUtils.close((Writer)null);
        }
        return true;
    }

    public static final void createParentDirectories(final File file) {
        if(file == null)
            return;
        final File parent = file.getParentFile();
        if(parent != null && !parent.exists())
            parent.mkdirs();
    }

    public static String getMimeType(Context context, File file) {
        String extension = null;

        // Get file extension; a path without a dot gives none
        String ext = file.getPath().substring(Math.max(0, file.getPath().lastIndexOf(".")));
        extension = MimeTypeMap.getFileExtensionFromUrl(ext);

        // By extension
        String type = null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        // The ContentResolver fallback covers unknown extensions, and the result may still be
        // null.
        if (type == null) { // query mime type from ContentResolver by file uri.
            Uri uri = Uri.fromFile(file);
            ContentResolver cr = context.getContentResolver();
            type = cr.getType(uri);
        }

        return type;
    }

    public static boolean isImage (String fileName) {
        String name = fileName.toLowerCase();
        // The name is lowercased first and the extension may match anywhere in it, not only at the
        // end.
        return name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png");
    }

    public static String getAttachmentFolderName(int noteId, String airportId) {
        return getFileIdentifier(noteId, airportId) + ".attachments/";
    }

    public static String getFileIdentifier(int noteId, String airportId) {
        // Example: airport "ABCD" and note 42 give "ABCD.000042"; ids longer than six digits print
        // in full.
        return String.format("%s.%06d", airportId, noteId);
    }

    public static String encodeFileName(String value) {
        String result;
        try {
            // URLEncoder turns spaces into '+', so they are rewritten as %20, while literal plus
            // signs are already encoded as %2B and stay as they are.
            result = URLEncoder.encode(value, "utf-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Utils.log(e.toString());
            result = value;
        }
        return result;
    }
}
