/*
 * Small string helpers for masking phone numbers, cutting tokens, padding and defaulting values,
 * and testing for missing or non-positive numbers.
 */
package com.bratatro.citygroup.business.utilitie.utils;

import android.text.TextUtils;

public class StringUtil {

    public static String hidePhoneMiddle(String phone) {
        if (TextUtils.isEmpty(phone))
            return "";
        // Keeps the first 3 characters and everything from index 7 onward, so "13812345678"
        // becomes "138****5678". A non-empty input shorter than 7 characters throws.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String getAliasFromToken(String token) {
        // Takes the first 18 characters; a non-empty token shorter than 18 characters throws
        // StringIndexOutOfBoundsException.
        return TextUtils.isEmpty(token) ? "" : token.substring(0, 18);
    }

    public static String getNotNullZero(String text) {
        if (text == null || text.isEmpty())
            return "0";
        else
            return text;

    }

    /**
     * Pads a single-character value, so "5" becomes "05". An empty string becomes "0", and null is
     * returned unchanged.
     */
    public static String getAddZeroString(String date) {
        if (date==null)
            return date;
        if (date.length() < 2) {
            return "0" + date;
        }
        return date;
    }
    public static boolean isNullOrZero(String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            return true;
        }
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (Exception e) {
            // Text that does not parse counts as present, so "abc" gives false.
            return false;
        }
        // Negative values are treated the same as zero.
        return value <= 0;
    }
    /**
     * True as soon as any argument is null, empty or parses to a value of zero or less.
     */
    public static boolean isNullOrZero(String... text) {
        for (String s : text) {
            if (isNullOrZero(s)) {
                return true;
            }
        }
        return false;
    }
    public static String getNotNull(String key) {
        if (key == null) {
            return "";
        } else {
            return key;
        }
    }

}
