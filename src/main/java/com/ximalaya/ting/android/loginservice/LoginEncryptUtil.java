/*
 * A stateless singleton. createSignature first builds the canonical text, then computes the MAC
 * over its UTF-8 bytes and returns it as lowercase hex, 64 characters long.
 */
package com.ximalaya.ting.android.loginservice;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request body for the passport: HMAC-SHA256 (hex) over its entries sorted by key as
 * "k=v" joined by "&", entries with a null value and "signature" left out, keyed with the app's
 * secret of the passport environment (production or test).
 */
public class LoginEncryptUtil {
    private static final String SECRET = "picture-book-passport-release";
    private static final String TEST_SECRET = "picture-book-passport-test";
    private static final LoginEncryptUtil INSTANCE = new LoginEncryptUtil();

    public static LoginEncryptUtil getInstance() {
        return INSTANCE;
    }

    public String createSignature(Context context, boolean testEnvironment, Map<String, String> body) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in case-sensitive string order ("B" before "a") and leaves
        // the caller's map alone. A null key throws here.
        for (Map.Entry<String, String> e : new TreeMap<>(body).entrySet()) {
            // Example: {b=2, a=1, signature=x, c=null} gives the text "a=1&b=2".
            if (e.getValue() == null || "signature".equals(e.getKey())) {
                continue;
            }
            // '&' goes only between kept entries, so a skipped entry leaves no empty slot.
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = testEnvironment ? TEST_SECRET : SECRET;
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte unsigned and padded to two digits, so 0x0a prints as "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures of the MAC setup come back unchecked, so callers need no try block.
            throw new IllegalStateException("signing failed", e);
        }
    }
}
