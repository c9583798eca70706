/*
 * Encrypts a string with the embedded RSA public key. The Base64 key text is decoded into an X.509
 * spec and turned into a PublicKey, then a PKCS#1 cipher encrypts the UTF-8 bytes and the result
 * is Base64 without line breaks.
 */
package com.ximalaya.ting.android.loginservice;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts account, password and mobile for the passport with its RSA public key (PKCS#1 padding,
 * Base64): only the passport can read them. An encrypted value is longer than 30 characters.
 */
public class PasswordEncryptor {
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMkbQTKcXKcBvVNi/NAtNrti1ds95A+9lqo2EMBcdSg5e5HMz+DWreCRHozs4GqeudDfIHD5zbyAoQSq6NgVz7TmJ03+0xS67ji3UZttn4mj2a9EUOsJo9OtHQY5C9ahlopPkkfjAIlTa9k6BxZW/irdzbZlQLasDK1Ad0LwKZVQIDAQAB";

    /**
     * Null passes through as null. The key and cipher are built afresh on every call, and any
     * failure, including input too long for one RSA block, surfaces as an IllegalStateException
     * wrapping the cause.
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }
}
