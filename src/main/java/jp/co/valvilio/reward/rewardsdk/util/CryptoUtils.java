package jp.co.valvilio.reward.rewardsdk.util;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key material for signing stored actions. A key is the SHA-256 digest of the random bytes, so
 * any length of bytes gives a 256-bit AES key.
 */
public class CryptoUtils {

    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static Key createKey(byte[] keyBytes) {
        try {
            return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyBytes), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rebuilds a key from the Base64 form saved by FailedActionStore.
     */
    public static Key createKey(String encodedKey) {
        return createKey(Base64.decode(encodedKey, Base64.DEFAULT));
    }
}
