package info.applicate.airportsapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtils {

    /**
     * File path of a file:// Uri, or the MediaStore data column of a content:// Uri; null otherwise.
     * The document service deletes the file it stores, so anything but the camera's file in the
     * cache folder comes back as a copy in the cache.
     */
    public static String getPath(Context context, Uri uri) {
        String path = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : getDataColumn(context, uri);
        // The camera's own file in the temp folder is returned as is; any other path is copied. A
        // path without a parent folder makes getParentFile null and throws.
        if (path == null || new File(path).getParentFile().equals(getTempFile(context).getParentFile())) {
            return path;
        }
        // The copy keeps the source's name, so a later pick with the same name overwrites it.
        File copy = new File(context.getCacheDir(), "picked/" + new File(path).getName());
        copy.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            // Stops at end of stream, when read returns -1.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // On failure null is returned and a partial copy may remain. Both streams are closed
            // in any case.
            return null;
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
        return copy.getPath();
    }

    /**
     * Null when the provider returns no cursor or no row.
     */
    private static String getDataColumn(Context context, Uri uri) {
        String path = null;
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            // a provider without a data column
        }
        return path;
    }

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Keeps doubling while both halved sides still reach the request. For 4000x3000 and
        // 1000x700: 2 gives 2000x1500, 4 gives 1000x750, and 8 would give 500 wide. So 4 is used
        // and the bitmap decodes at 1000x750.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A new file for the camera's picture in the external (or else internal) cache folder. */
    public static File getTempFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Names go to the second, so two calls within one second return the same file.
        return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
    }
}
