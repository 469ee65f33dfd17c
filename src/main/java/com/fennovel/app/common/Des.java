package com.fennovel.app.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of values sent to the server, keyed by the first 8 bytes of the key
 * text, given as Base64.
 */
public class Des {
    private final String mKey;

    public Des(String key) {
        mKey = key;
    }

    public String encrypt(String plain) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(mKey.getBytes("UTF-8"))));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
