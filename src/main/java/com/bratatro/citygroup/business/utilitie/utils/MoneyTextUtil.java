/*
 * Formats amounts as text using two shared static NumberFormats: a China-locale currency format
 * and a plain number format. Both are set to at most 2 and at least 1 decimal, with no grouping.
 * Each method first adds 0.00001 to the double and rounds half up to a fixed scale, so 2.344999
 * becomes 2.35. Methods that need other decimal settings change the shared format, format the
 * value, and then restore the 2/1 defaults. Every later call relies on that restore.
 */
package com.bratatro.citygroup.business.utilitie.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.github.carecluse.superutil.ConvertUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class MoneyTextUtil {
    public static String YUAN = "¥";
    /**
     * The China currency format prefixes the yuan sign to the number.
     */
    public static NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.CHINA);
    public static NumberFormat numberFormat_normal;

    static {
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(1);
        numberFormat_normal = NumberFormat.getNumberInstance();
        numberFormat_normal.setMaximumFractionDigits(2);
        numberFormat_normal.setMinimumFractionDigits(1);
        numberFormat.setGroupingUsed(false);
        numberFormat_normal.setGroupingUsed(false);
    }


    public static void setText(double num, TextView tv) {
        // With the 1-decimal minimum, 1.5 prints as ¥1.5 and 2 prints as ¥2.0.
        tv.setText(numberFormat.format(BigDecimal.valueOf(num+0.00001).setScale(2, BigDecimal.ROUND_HALF_UP)));
    }

    public static void setText2(double num, TextView tv) {
        // Temporarily requires two decimals, so 2 prints as ¥2.00, and then restores the minimum
        // of 1.
        numberFormat.setMinimumFractionDigits(2);
        tv.setText(numberFormat.format(BigDecimal.valueOf(num+0.00001).setScale(2, BigDecimal.ROUND_HALF_UP)));
        numberFormat.setMinimumFractionDigits(1);
    }

    public static String getMoneyText(double num) {
        return numberFormat.format(BigDecimal.valueOf(num+0.00001).setScale(2, BigDecimal.ROUND_HALF_UP));
    }


    public static String getText(double num) {
        return numberFormat_normal.format(BigDecimal.valueOf(num+0.00001).setScale(2, BigDecimal.ROUND_HALF_UP));
    }
    public static String getText(double num,int scale) {
        numberFormat_normal.setMaximumFractionDigits(scale);
        numberFormat_normal.setMinimumFractionDigits(0);
        // scale sets both rounding scale and maximum decimals; minimum 0 drops trailing zeros, so
        // 3.10 with 2 prints "3.1".
        String s = numberFormat_normal.format(BigDecimal.valueOf(num + 0.00001).setScale(scale, BigDecimal.ROUND_HALF_UP));
        // Restores the defaults that the other methods expect.
        numberFormat_normal.setMaximumFractionDigits(2);
        numberFormat_normal.setMinimumFractionDigits(1);

        return s;
    }

    /**
     * The yuan sign and the last two characters are drawn at oneSize dp, and the middle at twoSize
     * dp. For 12.5 the text is "¥12.5": "¥" and ".5" use oneSize, and "12" uses twoSize.
     */
    public static SpannableString getMoneyText(double num, int oneSize, int twoSize) {
        // Uses the plain format with YUAN prepended rather than the currency format, so the sign
        // is always the first character.
        String s = YUAN + numberFormat_normal.format(BigDecimal.valueOf(num+0.00001).setScale(2, BigDecimal.ROUND_HALF_UP));
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(oneSize)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (s.length() > 2) {
            ss.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(twoSize)), 1, s.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(ConvertUtils.dp2px(oneSize)), s.length() - 2, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;

    }

    public static String getNoZeroText(double num) {

        // A minimum of 0 drops trailing zeros, so 3.00 prints as "3" and 3.50 prints as "3.5".
        numberFormat_normal.setMinimumFractionDigits(0);
        String s = numberFormat_normal.format(BigDecimal.valueOf(num + 0.00001).setScale(2, BigDecimal.ROUND_HALF_UP));
        numberFormat_normal.setMinimumFractionDigits(1);
        return s ;


    }
    public static String getNoZeroText(double num, int scale) {
        numberFormat_normal.setMinimumFractionDigits(0);
        // scale changes only the rounding; the format's maximum stays at 2, so the output still
        // shows at most 2 decimals.
        String s = numberFormat_normal.format(BigDecimal.valueOf(num + 0.00001).setScale(scale, BigDecimal.ROUND_HALF_UP));
        numberFormat_normal.setMinimumFractionDigits(1);
        return s;

    }



    public static String getNoZeroMoneyText(double num) {
        // The currency version of the above: 3 prints with the yuan sign and no decimals.
        numberFormat.setMinimumFractionDigits(0);
        String s = numberFormat.format(BigDecimal.valueOf(num + 0.00001).setScale(2, BigDecimal.ROUND_HALF_UP));
        numberFormat.setMinimumFractionDigits(1);
        return s;
    }


}
