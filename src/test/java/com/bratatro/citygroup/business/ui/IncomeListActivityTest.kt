/*
 * Drives the income list and income detail screens under Robolectric against a local
 * PlatformServer that serves the example data plus forty extra copies of one used order. Before
 * each test, setUp logs out, starts that server, points TestNet at it and logs in, and tearDown
 * stops it. The first test takes one activity through paging, the sticky month heading,
 * pull-to-refresh, the month picker, one day's detail screen and a date range. The second puts
 * dates straight into the detail screen's view tags and checks which ranges its search refuses.
 */
package com.bratatro.citygroup.business.ui

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.github.carecluse.superutil.TimeUtils
import com.oubowu.stickyitemdecoration.StickyHeadContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class IncomeListActivityTest {

    /**
     * Created anew in each setUp and stopped in tearDown, so no test sees another's data.
     */
    private lateinit var server: PlatformServer
    /**
     * 24 × 3,600,000 = 86,400,000 ms; label subtracts whole multiples of this from the current
     * time.
     */
    private val day = 24 * 3600_000L

    @Before
    fun setUp() {
        // Any login left by an earlier test is dropped before this test's server exists.
        TestNet.logout()
        // the example data and a used order (single, 25 yuan) on each of the 40 days before today:
        // 41 days of income, more than one page of 30 days, over two or three months
        val data = JSON.parseObject(File("stubs/platformserver/example-data.json").readText())
        val orders = data.getJSONArray("orders")
        // The order at index 7 is the template for the copies below; MainActivityTest edits the
        // same index to move today's income.
        val used = orders.getJSONObject(7)
        // Each copy is cloned before put, so every useTime lands on its own object and the
        // template keeps its date. n runs from 1, so no copy shares the template's day.
        for (n in 1..40) orders.add((used.clone() as JSONObject).apply { put("useTime", "now-${n}d") })
        // The server gets the data only after all forty orders are added, as one serialized
        // string.
        server = PlatformServer.start(0, data.toJSONString(), "/group/")
        // TestNet must point at this server's URL before loginAs, or the login would go elsewhere.
        TestNet.pointAt(server.baseUrl())
        TestNet.loginAs("13800000001", "123456")
    }

    @After
    fun tearDown() = server.stop()

    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<IncomeMultiple, *>).data

    /**
     * For example, daysAgo 4 subtracts 345,600,000 ms from now and formats the result as MM-dd.
     * daysAgo * day is Long arithmetic because day is a Long.
     */
    private fun label(daysAgo: Int) = TimeUtils.millis2String(System.currentTimeMillis() - daysAgo * day, "MM-dd")

    /**
     * Collects wheels depth-first in child order, so a list index counts wheels in layout order.
     */
    private fun wheels(v: View): List<WheelView> =
        if (v is WheelView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) } else emptyList()

    /** Turns the day wheel of the picker on screen to the row given and confirms. */
    private fun pick(dayRow: (WheelView) -> Int) {
        // Index 2 is the third wheel found in the latest dialog's view tree; pick depends on that
        // order.
        val wheel = wheels(ShadowDialog.getLatestDialog().window!!.decorView)[2]
        // dayRow receives the wheel so a caller can pick a row from its own range, as 0 or
        // maxValue below.
        wheel.setCurrentItem(dayRow(wheel))
        click("确定")
    }

    /**
     * Clicks the first view in the latest dialog that findViewsWithText matches for the given
     * text. It throws when nothing matches.
     */
    private fun click(text: String) =
        ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }[0].performClick()

    @Test
    fun incomeByMonthAndDayWithStickyMonthPagingMonthPickerAndTheDetailsOfADayOrRange() {
        val income = Robolectric.buildActivity(IncomeListActivity::class.java).setup().get()
        val list = income.findViewById<RecyclerView>(R.id.rv_income)
        // Thirty day rows form the first page, although forty-one days have income.
        TestNet.waitFor("first page") { rows(list).count { it.itemType == 2 } == 30 }
        val texts = TestNet.texts(list)
        // Today's row shows the example's own used order at ¥25.0 under the 本月 heading.
        assertTrue(texts.toString(), texts.containsAll(listOf("本月", label(0), "¥25.0")))

        // the heading of the month of the first row on screen stays on top
        list.scrollBy(0, list.height * 3)
        TestNet.waitFor("sticky month") {
            // Each try draws the list, which runs its item decorations before the head container's
            // visibility is read.
            list.draw(Canvas())
            income.findViewById<View>(R.id.head_container).visibility == View.VISIBLE
        }
        // first is the adapter position of the topmost attached row.
        val first = list.getChildAdapterPosition(list.getChildAt(0))
        // Finds the nearest heading at or above that row. For example, with headings at 0 and 32
        // and first at 35, the month is row 32's month.
        val month = rows(list).take(first + 1).last { it.itemType == 1 }.itemInfo.month
        assertEquals(month, income.findViewById<StickyHeadContainer>(R.id.head_container).findViewById<TextView>(R.id.tv_month).text)

        // at the end the next page comes: the rest of the days, each month headed once
        TestNet.waitFor("second page") {
            // Each try scrolls down one screen until loading more brings the count to all 41 days.
            list.scrollBy(0, list.height)
            rows(list).count { it.itemType == 2 } == 41
        }
        // The distinct months in row order must equal the headings' months. So each month has
        // exactly one heading, even where page two joins page one.
        assertEquals(rows(list).map { it.itemInfo.month }.distinct(), rows(list).filter { it.itemType == 1 }.map { it.itemInfo.month })

        // pulling down, which starts at the top of the list, loads the first page afresh
        list.scrollToPosition(0)
        // The pull is made only from the very top, as a finger's pull would be.
        TestNet.waitFor("top of the list") { !list.canScrollVertically(-1) }
        // Reads the private mListener field by reflection and calls onRefresh as a swipe would.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(income.findViewById(R.id.sy_income_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // The count falls back to 30, so a refresh replaces the list instead of appending to it.
        TestNet.waitFor("refresh") { rows(list).count { it.itemType == 2 } == 30 }

        // the month picker opens at this month
        income.findViewById<View>(R.id.tv_chose_month).performClick()
        // Confirms the picker without turning it, so it uses the month it opens at.
        click("确定")
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Expects one heading plus one row for each day from the 1st to today, since every one of
        // the last 41 days has income. For example, on the 15th there are 16 rows.
        TestNet.waitFor("this month") { rows(list).size == today + 1 }
        assertEquals("本月", rows(list)[0].itemInfo.month)

        // the day four days ago: the example's group order with 6 yuan of subsidy and one added
        val position = rows(list).indexOfFirst { it.itemType == 2 && it.itemInfo.dayTime == label(4) }
        list.scrollToPosition(position)
        TestNet.waitFor("row of ${label(4)}") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val details = TestNet.startNext(income) as IncomeDetailListActivity
        val records = details.findViewById<RecyclerView>(R.id.rv_income)
        // One heading plus that day's two orders.
        TestNet.waitFor("records") { rows(records).size == 3 }
        val shown = TestNet.texts(records)
        // Reads every other text. ¥84.8 is 25 + 59.8, the single order plus the group order, and
        // ¥6.0 is the subsidy.
        assertEquals(listOf(label(4), "1单", "1单", "¥84.8", "¥6.0"), listOf(shown[0], shown[2], shown[4], shown[6], shown[8]))
        assertTrue(shown.toString(), shown.containsAll(listOf("[单买]单人午市套餐 X 1", "+25", "[拼单]双人招牌套餐 X 2", "+59.8")))

        // from the first of this month to today: each day under its own heading, newest first
        details.findViewById<View>(R.id.tv_chose_month).performClick()
        details.findViewById<View>(R.id.tv_start_time).performClick()
        // Row 0 of the start wheel is the first day of the month.
        pick { 0 }
        details.findViewById<View>(R.id.tv_end_time).performClick()
        // The end date is the last row of the day wheel.
        pick { it.maxValue }
        details.findViewById<View>(R.id.tv_search).performClick()
        // Labels from today back to the 1st, newest first. For example, on the 3rd this gives the
        // labels for 0, 1 and 2 days ago.
        val heads = (0 until today).map { label(it) }
        TestNet.waitFor("range") { rows(records).filter { it.itemType == 1 }.map { it.itemInfo.dayTime } == heads }
        // Builds the expected title from today's label: MM-dd becomes MM/dd, and its first three
        // characters plus 01- give MM/01-MM/dd.
        assertEquals(heads.first().replace("-", "/").let { it.take(3) + "01-" + it }, details.findViewById<TextView>(R.id.tv_chose_month).text.toString())
    }

    @Test
    fun theRangeNeedsBothDatesInEitherOrderAndAtMostAMonth() {
        val details = Robolectric.buildActivity(IncomeDetailListActivity::class.java).setup().get()
        val start = details.findViewById<View>(R.id.tv_start_time)
        val end = details.findViewById<View>(R.id.tv_end_time)
        val search = details.findViewById<View>(R.id.tv_search)
        details.findViewById<View>(R.id.tv_chose_month).performClick()
        // The range search reads the Date held in each button's tag. GregorianCalendar months
        // count from 0, so 0 is January.
        start.tag = GregorianCalendar(2024, 0, 31).time
        search.performClick()
        // With only a start date set, the search refuses with a toast.
        assertEquals("请选择一个时间段", ShadowToast.getTextOfLatestToast())
        // a month after 01-31 is 02-29
        end.tag = GregorianCalendar(2024, 2, 1).time
        // The end date is one day past the one-month limit noted above.
        search.performClick()
        assertEquals("时间范围不能超过一个月", ShadowToast.getTextOfLatestToast())
        // After a refusal, the date chooser stays open.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ll_chose_date).visibility)
        start.tag = GregorianCalendar(2024, 1, 29).time
        // The dates are given in reverse order, and the range is exactly one month.
        end.tag = GregorianCalendar(2024, 0, 31).time
        search.performClick()
        // The title shows the earlier date first even though it was given as the end.
        assertEquals("01/31-02/29", details.findViewById<TextView>(R.id.tv_chose_month).text.toString())
        // An accepted search closes the date chooser.
        assertEquals(View.GONE, details.findViewById<View>(R.id.ll_chose_date).visibility)
    }
}
