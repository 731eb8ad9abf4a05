/*
 * Checks MoneyTextUtil's number forms and the size spans of its styled money text. Rounding is
 * half-up with no grouping: 2.675 gives ¥2.68 and 1.005 gives 1.01. getNoZeroText drops a zero
 * fraction (5.0 gives "5") but keeps 59.8. getText(3.14159, 3) followed by getText(5.0) giving
 * "5.0" shows that a digit count does not stick to later calls.
 */
package com.bratatro.citygroup.business.utilitie.utils

import android.text.style.AbsoluteSizeSpan
import com.github.carecluse.superutil.ConvertUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyTextUtilTest {

    @Test
    fun amountsRoundHalfUpWithoutGroupingAndEachFormLeavesTheSharedFormatAsItWas() {
        assertEquals(
            listOf("1288.5", "0.0", "¥1288.5", "¥2.68", "5", "59.8", "1.01", "3.142", "5.0", "¥30", "¥25.0"),
            listOf(
                MoneyTextUtil.getText(1288.5), MoneyTextUtil.getText(0.0), MoneyTextUtil.getMoneyText(1288.5),
                MoneyTextUtil.getMoneyText(2.675), MoneyTextUtil.getNoZeroText(5.0), MoneyTextUtil.getNoZeroText(59.8),
                MoneyTextUtil.getNoZeroText(1.005), MoneyTextUtil.getText(3.14159, 3), MoneyTextUtil.getText(5.0),
                MoneyTextUtil.getNoZeroMoneyText(30.0), MoneyTextUtil.getMoneyText(25.0)
            )
        )
        // the yuan sign and the last two characters small, the whole yuan large
        val text = MoneyTextUtil.getMoneyText(84.8, 10, 12)
        // The spans expected: ¥ (0–1) at 10dp, "84" (1–3) at 12dp and ".8" (3–5) at 10dp. They are
        // compared in pixels through ConvertUtils.dp2px and in the order getSpans returns them.
        assertEquals("¥84.8", text.toString())
        assertEquals(
            listOf(Triple(0, 1, 10), Triple(1, 3, 12), Triple(3, 5, 10)).map { (s, e, dp) -> Triple(s, e, ConvertUtils.dp2px(dp.toFloat())) },
            text.getSpans(0, text.length, AbsoluteSizeSpan::class.java).map { Triple(text.getSpanStart(it), text.getSpanEnd(it), it.size) }
        )
    }
}
