/*
 * Parses strings into numbers and booleans without throwing: null, empty or unparseable input
 * gives null, and the overloads with a default return that default instead.
 */
package com.jalteren.sdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class ValueConverter {
    /**
     * Boolean words are matched after lower-casing with Locale.US, so "YES" is true and "No" is
     * false.
     */
    private static final Set<String> TRUE_VALUES =
            new HashSet<String>(Arrays.asList(new String[]{"1", "true", "yes"}));

    private static final Set<String> FALSE_VALUES =
            new HashSet<String>(Arrays.asList(new String[]{"0", "false", "no"}));

    public static Integer tryParseInt(String value) {
        Integer result = null;

        if (!TextUtils.isEmpty(value)) {
            try {
                // parseInt accepts no spaces, decimals or out-of-range values: "42" gives 42,
                // while " 42", "4.2" and "2147483648" give null.
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    public static int tryParseInt(String value, int defaultValue) {
        Integer result = tryParseInt(value);
        // Unboxing happens only after the null check, so a failed parse returns defaultValue.
        return result != null ? result : defaultValue;
    }

    public static Double tryParseDouble(String value) {
        Double result = null;

        if (!TextUtils.isEmpty(value)) {
            try {
                // Unlike the integer parsers, parseDouble trims surrounding whitespace and accepts
                // forms such as "NaN" and "1e3".
                result = Double.parseDouble(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    public static double tryParseDouble(String value, double defaultValue) {
        Double result = tryParseDouble(value);
        return result != null ? result : defaultValue;
    }

    public static Float tryParseFloat(String value) {
        Float result = null;

        if (!TextUtils.isEmpty(value)) {
            try {
                result = Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    public static Float tryParseFloat(String value, float defaultValue) {
        Float result = tryParseFloat(value);
        return result != null ? result : defaultValue;
    }

    public static Long tryParseLong(String value) {
        Long result = null;

        if (!TextUtils.isEmpty(value)) {
            try {
                // A value past the long range, such as "9223372036854775808", throws
                // NumberFormatException and yields null.
                result = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    public static long tryParseLong(String value, long defaultValue) {
        Long result = tryParseLong(value);
        return result != null ? result : defaultValue;
    }

    public static Boolean tryParseBoolean(String value) {
        Boolean result = null;

        if (!TextUtils.isEmpty(value)) {
            final String key = value.toLowerCase(Locale.US);
            // Words outside both sets, such as "maybe" or " true" with a space, give null rather
            // than false.
            if (TRUE_VALUES.contains(key)) {
                result = true;
            } else if (FALSE_VALUES.contains(key)) {
                result = false;
            }
        }

        return result;
    }

}
