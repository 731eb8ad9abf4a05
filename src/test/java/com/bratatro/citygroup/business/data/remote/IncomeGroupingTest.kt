package com.bratatro.citygroup.business.data.remote

import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.data.model.finance.IncomeData
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.Status
import com.github.carecluse.superutil.CacheDoubleUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

/** How income days fall under month headings and records under day headings, page after page. */
@RunWith(RobolectricTestRunner::class)
class IncomeGroupingTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        TestNet.logout()
        server.start()
        TestNet.pointAt(server.url("/group/").toString())
        CacheDoubleUtils.getInstance().put("user_info", LoginResult(Merchant().apply { merchantId = 7 }, null).apply { jwtToken = "t" })
    }

    @After
    fun tearDown() = server.shutdown()

    private fun at(m: Int, d: Int, h: Int = 0) = GregorianCalendar(2024, m - 1, d, h, 0).timeInMillis

    /** Income items of these times, each on its own day. */
    private fun answer(vararg times: Long) = server.enqueue(MockResponse().setBody(
        """{"resultCode":200,"resultMessage":"ok","data":${times.joinToString(",", "[", "]") {
            """{"day":${GregorianCalendar().apply { timeInMillis = it; set(Calendar.HOUR_OF_DAY, 0) }.timeInMillis},"dateTime":$it}"""
        }}}"""))

    private fun query(name: String) = server.takeRequest(10, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter(name)

    /** Each row as type:label, headings of the month list by month, all else by day. */
    private fun rows(listing: Listing<IncomeMultiple>, size: Int, monthHeads: Boolean) =
        TestNet.waitFor(listing.pagedList) { it.size == size }.map {
            "${it.itemType}:" + if (monthHeads && it.itemType == IncomeMultiple.MONTH) it.itemInfo.month else it.itemInfo.dayTime
        }

    @Test
    fun daysGroupUnderTheirMonthAndTheNextPageCarriesTheLastMonthOn() {
        val remote = IncomeListRemote()
        answer(at(3, 5), at(3, 1), at(2, 28))
        val listing = remote.requestIncomeData("2024-03")
        assertEquals("2024-03", query("month"))
        assertEquals(listOf("1:03月", "2:03-05", "2:03-01", "1:02月", "2:02-28"), rows(listing, 5, true))

        answer(at(2, 20), at(1, 15))
        listing.loadMore()
        assertEquals("2", query("pageNo"))
        assertEquals(listOf("2:02-20", "1:01月", "2:01-15"), rows(listing, 3, true))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_SUCCESS }

        answer()
        listing.loadMore()
        assertEquals("3", query("pageNo"))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_END }

        // the current month is named as such; the same month a year ago by its number
        val now = Calendar.getInstance()
        assertEquals("本月", IncomeData().apply { day = now.timeInMillis }.month)
        now.add(Calendar.YEAR, -1)
        assertEquals(String.format("%02d月", now.get(Calendar.MONTH) + 1), IncomeData().apply { day = now.timeInMillis }.month)
    }

    @Test
    fun recordsGroupUnderTheirDayAndAFailedPageIsAskedForAgain() {
        val remote = IncomeDetailListRequest()
        answer(at(3, 5, 10), at(3, 5, 9), at(3, 4, 18))
        val listing = remote.requestIncomeData("2024-03-01", "2024-03-05")
        assertEquals(listOf("2024-03-01", "2024-03-05"), server.takeRequest().requestUrl!!.let { u -> listOf(u.queryParameter("beginTime"), u.queryParameter("endTime")) })
        assertEquals(listOf("1:03-05", "2:03-05", "2:03-05", "1:03-04", "2:03-04"), rows(listing, 5, false))

        server.enqueue(MockResponse().setResponseCode(500))
        listing.loadMore()
        assertEquals("2", query("pageNo"))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_FAILED }

        answer(at(3, 4, 12), at(3, 3, 8))
        listing.loadMore()
        assertEquals("2", query("pageNo"))
        assertEquals(listOf("2:03-04", "1:03-03", "2:03-03"), rows(listing, 3, false))
    }
}
