/*
 * Hashes strings with SHA-1 into lowercase hex text and checks whether a permission is granted to
 * a context; the private constructor throws, so only the static methods are used.
 */
package com.jalteren.sdk.utils;

import android.content.Context;
import android.support.v4.content.PermissionChecker;

import com.jalteren.sdk.Charsets;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Security {
    private static final Logger LOG = LoggerFactory.getLogger(Security.class);

    private Security() throws InstantiationException {
        throw new InstantiationException("Instances of this type are forbidden.");
    }

    static public String getSha1String(String str) {
        String sha1 = null;
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");

            byte[] b = crypt.digest(str.getBytes(Charsets.CHARSET));

            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a prints as
            // 39 characters; the loop pads it back to 40.
            sha1 = new BigInteger(1, b).toString(16);
            while (sha1.length() < 40) {
                sha1 = "0" + sha1;
            }

        } catch (Exception e) {
            e.getMessage();
        }

        return sha1;
    }

    public static String getHash(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // Input is lower-cased first, so "ABC" and "abc" give the same hash; a null input
            // throws NullPointerException.
            byte[] byteArray = md.digest(input.toLowerCase(Locale.US).getBytes(Charsets.CHARSET));
            String final_result = "";
            for (byte b : byteArray) {
                // %02x keeps each byte to two digits, so no padding step is needed here.
                final_result += String.format("%02x", b & 0xff);
            }
            return final_result;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Checks if we have permission to do something in android.
     */
    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false without calling the permission checker.
        return context != null && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }
}
