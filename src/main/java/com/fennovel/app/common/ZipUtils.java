package com.fennovel.app.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Packs a response text for the trip from the network service to the screens: gzip, then Base64.
 * uncompress fails (and the caller keeps the text) on a text that compress did not make.
 */
public class ZipUtils {

    public static String compress(String str) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("UTF-8"));
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String uncompress(String str) throws IOException {
        byte[] packed = Base64.decode(str, Base64.NO_WRAP);
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(packed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = gzip.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toString("UTF-8");
    }
}
