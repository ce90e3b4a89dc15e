/*
 * encrypt wraps seal in a deferred Observable. seal reads the current access token, derives the
 * key from it, encrypts the wrapped JSON with the time as associated data, and returns timestamp,
 * nonce and body together. Nothing is cached between calls. Each seal draws a new nonce and reads
 * the token again.
 */
package com.weltatix.jike.helper;

import android.util.Base64;

import com.weltatix.jike.network.token.TokenStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Seals a request body for the end-to-end encrypted requests (RequestBuilder.setRetry) with the
 * current access token: AES/GCM with the SHA-256 of the token as key, a random 12-byte nonce and
 * the request time as associated data. The sealed text is {"encryptResponse": flag, "data": json};
 * timestamp and nonce travel as query parameters, the Base64 of the sealed bytes as the body.
 */
public final class TokenEncryptor {

    private static final SecureRandom random = new SecureRandom();

    private TokenEncryptor() {
    }

    public static final class EncryptedResult {
        public final String timestamp;
        public final String nonce;
        public final String data;

        EncryptedResult(String timestamp, String nonce, String data) {
            this.timestamp = timestamp;
            this.nonce = nonce;
            this.data = data;
        }
    }

    /**
     * fromCallable runs seal only on subscription, so the time and token are those of that moment.
     * Any exception seal throws arrives as onError.
     */
    public static ObservableSource<EncryptedResult> encrypt(String json, boolean encryptResponse) {
        return Observable.fromCallable(() -> seal(json, encryptResponse));
    }

    private static EncryptedResult seal(String json, boolean encryptResponse) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        // The 32 bytes of digest make an AES-256 key.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(TokenStore.getAccessToken().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(timestamp.getBytes(StandardCharsets.UTF_8));
        String plain = "{\"encryptResponse\":" + encryptResponse + ",\"data\":" + json + "}";
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : nonce) {
            // %02x on a byte prints its unsigned value, so -1 becomes ff. The 12 nonce bytes
            // always give 24 lowercase hex characters.
            hex.append(String.format("%02x", b));
        }
        return new EncryptedResult(timestamp, hex.toString(), Base64.encodeToString(sealed, Base64.NO_WRAP));
    }
}
