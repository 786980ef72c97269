/*
 * Turns key material into key bytes by hashing it with MD5, writing the digest as upper-case hex
 * and taking that text's bytes.
 */
package com.lorvoza.bcl_ble_flutter.crypto;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the 16-byte session key from the lock's key material: an MD5 digest.
 */
public class CipherUtils {

    /**
     * The digest as 32 upper-case hex characters.
     */
    public static String digest(byte[] data) {
        try {
            return ByteUtils.toHex(true, MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; it is rethrown
            // unchecked, and callers declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The digest's hex text as ASCII bytes.
     */
    public static byte[] transform(byte[] data) {
        // Each of the 32 hex characters becomes one byte of the result.
        return digest(data).getBytes();
    }
}
