package com.fennovel.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Small checks and conversions used by the password and picture screens.
 */
public class Functions {

    /**
     * True when the text is non-empty and made of digits only.
     */
    public static boolean isDigit(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * The file path behind a picked image: a file Uri gives its path, a content Uri the path the
     * media store holds for it (null when it holds none).
     */
    public static String uri2PathNew(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
