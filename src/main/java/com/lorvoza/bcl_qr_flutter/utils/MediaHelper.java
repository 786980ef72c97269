/*
 * openAlbum starts the system image picker, whose result comes back to the activity under
 * requestCode. getRealPathFromURI turns the returned Uri into a readable path: a file Uri gives
 * its own path, and any other Uri has its content copied into the cache folder.
 */
package com.lorvoza.bcl_qr_flutter.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the album and turns the picked Uri into a file path.
 */
public class MediaHelper {

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A path BitmapFactory.decodeFile can read, or null. A content Uri gives no readable path under
     * scoped storage, so its stream is copied to a file in the cache folder.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every pick writes the same cache file, so a later pick overwrites the earlier copy, and
        // a returned path stays valid only until then.
        File file = new File(context.getCacheDir(), "album_pick");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            // Any read or write failure gives null, the same result as a null Uri.
            return null;
        }
    }
}
