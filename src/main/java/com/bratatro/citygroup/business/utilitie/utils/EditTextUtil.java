/*
 * Helpers for numeric EditText input. setError focuses a field and shows a grey error. The two
 * InputFilter classes vet each edit by building the text the field would hold after it, and they
 * reject the edit by returning an empty string. SignedDecimalFilter checks that text only against
 * a number pattern, while RangeFilter also checks its numeric value. Both filters build the same
 * pattern: an optional minus sign, digits, at most one point and a limited number of decimals.
 */
package com.bratatro.citygroup.business.utilitie.utils;

import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.github.carecluse.superutil.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextUtil {

    /**
     * Puts the cursor at the end of the text and shows the message in grey through HTML markup.
     */
    public static void setError(final EditText edit, String string) {
        edit.requestFocus();
        edit.setSelection(edit.getText().length());
        edit.setError(Html.fromHtml("<font color=#808080>" + string + "</font>"));
        // The soft keyboard is opened 200 ms later by a runnable posted on the view's handler.
        edit.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(edit);
            }

        }, 200);

    }

    /**
     * Accepts only edits whose result matches the decimal pattern and lies within the given
     * bounds.
     */
    public static final class RangeFilter implements InputFilter {
        private final Pattern pattern;
        private final double minNum, maxNum;

        public RangeFilter(boolean enableNegativeNum, double minNumExclusive, double maxNumExclusive, int numOfDecimals) {
            // With numOfDecimals 2 the pattern is ^-?[0-9]*\.?[0-9]{0,2}$, so "1.23" passes and
            // "1.234" fails. With 0 or less, the number of decimals is unlimited.
            pattern = Pattern.compile("^" + (enableNegativeNum ? "-?" : "") + "[0-9]*\\.?[0-9]" + (numOfDecimals > 0 ? ("{0," + numOfDecimals + "}$") : "*"));
            maxNum = maxNumExclusive;
            minNum = minNumExclusive;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A point is refused at the start of the field, or after any character that is not a
            // digit, such as a minus sign.
            if (source.equals(".")) {
                if (dstart == 0) {
                    return "";
                } else if (dest.charAt(dstart - 1) < '0' || dest.charAt(dstart - 1) > '9') {
                    return "";
                }
            }

            // Refuses a 0 typed in front of text that already has a point, for example turning
            // "5.5" into "05.5".
            if (source.equals("0") && dest.toString().contains(".") && dstart == 0) {
                return "";
            }

            // Replaces the range from dstart to dend with the new source, which gives the text the
            // field would hold after the edit.
            StringBuilder builder = new StringBuilder(dest);
            builder.delete(dstart, dend);
            builder.insert(dstart, source);
            String text = builder.toString();
            Matcher matcher = this.pattern.matcher(text);
            if (!matcher.matches()) {
                return "";
            } else if (!TextUtils.isEmpty(builder)) {
                try {
                    double num = Double.parseDouble(builder.toString());
                    // A value under the minimum may be the start of one in range ("5" on the way to
                    // 50), so it is refused only when it is zero or one more digit would pass the
                    // maximum.
                    if (num < minNum && (num <= 0 || num * 10 > maxNum)) {
                        return "";
                    } else if (num > maxNum) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }

            }
            // Returning source keeps the edit as typed.
            return source;
        }
    }

    //带符号的小数点
    public static final class SignedDecimalFilter implements InputFilter {
        private final Pattern pattern;
        private final int numOfDecimals;

        /**
         * Same pattern as RangeFilter, but with no numeric bounds.
         */
        public SignedDecimalFilter(boolean enableNegativeNum, int numOfDecimals) {
            pattern = Pattern.compile("^" + (enableNegativeNum ? "-?" : "") + "[0-9]*\\.?[0-9]" + (numOfDecimals > 0 ? ("{0," + numOfDecimals + "}$") : "*"));
            this.numOfDecimals = numOfDecimals;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            // When the field is empty and the inserted text has too many decimals, the text is cut
            // instead of refused: "3.14159" with 2 decimals becomes "3.14".
            if (dest.length() == 0 && (sourceText.contains(".")) && (sourceText.length() - 1 - sourceText.indexOf(".")) > numOfDecimals) {
                return sourceText.substring(0, sourceText.indexOf(".") + numOfDecimals + 1);
            }

            if (source.equals(".")) {
                if (dstart == 0) {
                    return "";
                } else if (dest.charAt(dstart - 1) < '0' || dest.charAt(dstart - 1) > '9') {
                    return "";
                }
            }

            if (source.equals("0") && dest.toString().contains(".") && dstart == 0) {
                return "";
            }

            StringBuilder builder = new StringBuilder(dest);
            builder.delete(dstart, dend);
            builder.insert(dstart, source);
            String text = builder.toString();
            Matcher matcher = this.pattern.matcher(text);
            if (!matcher.matches()) {
                return "";
            } else {
                return source;
            }
        }
    }
}
