/*
 * Turns a text into the Base64 of a 16-byte random IV followed by its AES/CBC cipher text, and
 * back again. Both methods use the same fixed KEY, so decrypt accepts only strings made by
 * encrypt. A fresh IV on each call means the same MPIN gives a different string each time it is
 * stored.
 */
package com.nornerix.microbanking.utilities;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the MPIN before it is stored: AES/CBC with a random IV kept in front of the cipher
 * text, all in Base64.
 */
public class AESHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecretKeySpec KEY =
            new SecretKeySpec("nornerix-mbank-k".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String plainText) throws Exception {
        // AES uses 16-byte blocks, and CBC needs an IV of one block. For a 4-digit MPIN the padded
        // cipher text is 16 bytes, so out is 32 bytes and the Base64 result is 44 characters.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedText) throws Exception {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Bytes 0 to 15 are the IV and the rest is the cipher text, in the order encrypt wrote
        // them.
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
