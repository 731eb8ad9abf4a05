// Stand-in for com.github.carecluse.superutil's RegexUtils: the simple mobile number check.
package com.github.carecluse.superutil;

import java.util.regex.Pattern;

public final class RegexUtils {

    private static final Pattern MOBILE_SIMPLE = Pattern.compile("1\\d{10}");

    private RegexUtils() {
    }

    /** True for 11 digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
