/*
 * Hashes the device serial number from Build.getSerial() with SHA-256 and returns it as 64
 * lowercase hex characters, or null after logging if any step throws.
 */
package com.norletor.kappiq.utils;

import android.os.Build;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class KappUtils {
    private static final String TAG = "KappUtils";

    public static String getHashedSerialNumber() {
        String hashedSN = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] messageDigest = digest.digest(Build.getSerial().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value non-negative so no minus sign appears, but toString(16)
            // drops leading zeros, so a digest starting 0x00 0x0a renders as "a…" until padded.
            BigInteger number = new BigInteger(1, messageDigest);
            StringBuilder hexDigits = new StringBuilder(number.toString(16));
            // Pad with leading zeros
            while (hexDigits.length() < 64) {
                hexDigits.insert(0, '0');
            }
            hashedSN = hexDigits.toString();
        } catch (Exception e) {
            Log.e(TAG, "cannot create hash for Serial Number", e);
        }
        return hashedSN;
    }
}
