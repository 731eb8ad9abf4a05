/*
 * Checks the order statistics screen opened from a goods row on the home tab. The test covers the
 * goods figures, the paging of its buyer list and pull to refresh. The server is seeded with
 * twelve extra paid orders for goods 101. MainTabsKit helpers start the server, launch
 * MainActivity, read rows and adapter data, and wait on the looper.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.ui.MainTabsKit.add
import com.bratatro.citygroup.business.ui.MainTabsKit.data
import com.bratatro.citygroup.business.ui.MainTabsKit.launchMain
import com.bratatro.citygroup.business.ui.MainTabsKit.pull
import com.bratatro.citygroup.business.ui.MainTabsKit.row
import com.bratatro.citygroup.business.ui.MainTabsKit.startServer
import com.bratatro.citygroup.business.ui.MainTabsKit.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer

@RunWith(RobolectricTestRunner::class)
class OrderStatisticsActivityTest {
    private lateinit var server: PlatformServer

    @Before
    fun setUp() {
        TestNet.logout()
        // 12 more buyers of 101: two pages of buyers
        server = startServer {
            // The 12 orders differ only by i in order number, code, buyer id and nickname, so each
            // counts as a separate buyer.
            it.add("orders", 12) { i ->
                """{"orderNo":"P$i","qrCode":"20000$i","merchantId":1,"goodsId":101,"buyerId":${600 + i},"nickName":"买家$i","buyCount":1,
                   "totalAmount":39.9,"paymentAmount":39.9,"payTime":"now-10d","groupId":-1,"groupStatus":0,"status":1}"""
            }
        }
        // The login happens before launch, so Main opens on this account's data.
        TestNet.loginAs("13800000001", "123456")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aGoodsItemOnHomeShowsItsFiguresAndPagesItsBuyers() {
        val main = launchMain()
        main.findViewById<RecyclerView>(R.id.rv_home_pager).row(2).performClick()
        val stats = TestNet.startNext(main)
        assertEquals(OrderStatisticsActivity::class.java, stats.javaClass)
        waitUntil("goods") { TestNet.texts(stats.findViewById(R.id.tv_goods_name)) == listOf("双人招牌套餐") }
        assertEquals(listOf("29.9", "39.9", "15份", "3份", "1份"), listOf(R.id.tv_group_price, R.id.tv_retail_price,
            R.id.tv_to_be_used, R.id.tv_already_used, R.id.tv_attended).map { TestNet.texts(stats.findViewById(it)).single() })

        val buyers = stats.findViewById<RecyclerView>(R.id.recycler_view)
        // Pages hold 10 buyers. A total of 18 means the second page brings 8, which is fewer than
        // a full page, so loading stops.
        waitUntil("page 1") { buyers.data().size == 10 }
        // Texts containing a colon are filtered out, so only the fixed fields are compared.
        assertEquals(listOf("小明", "待消费", "单买", "2份", "¥79.8"), TestNet.texts(buyers.row(0)).filter { !it.contains(":") })
        assertEquals("拼团中", TestNet.texts(buyers.row(1))[1])
        // Scrolling to the last item, the load-more row, asks for the next page.
        buyers.scrollToPosition(buyers.adapter!!.itemCount - 1)
        waitUntil("page 2") { buyers.data().size == 18 }
        buyers.scrollToPosition(buyers.adapter!!.itemCount - 1)
        // Once the last page is in, itemCount equals the data size, so no footer row is left.
        waitUntil("no more pages: no footer") { buyers.adapter!!.itemCount == 18 }

        buyers.scrollToPosition(0)
        stats.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).pull()
        waitUntil("refreshed to page 1") { buyers.data().size == 10 }
        // The statistics screen has set RESULT_OK by this point.
        assertEquals(Activity.RESULT_OK, shadowOf(stats).resultCode)
    }
}
