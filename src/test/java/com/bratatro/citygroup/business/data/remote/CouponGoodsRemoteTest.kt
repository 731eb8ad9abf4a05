/*
 * Tests CouponGoodsRemote against a MockWebServer that the app is pointed at before each test. The
 * tests check which merchant, page and page size each listing call asks for, and which cached
 * login fills the Authorization header. Each step queues an answer, makes a call, reads the
 * request back, then runs the main looper until the listing's LiveData shows the expected state.
 */
package com.bratatro.citygroup.business.data.remote

import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.repository.Status
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CacheMemoryUtils
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CouponGoodsRemoteTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        // pointAt clears the Retrofit singleton, so the next Retrofit is built with this server's
        // /group/ address.
        TestNet.pointAt(server.url("/group/").toString())
        // Both login caches are emptied, so each test starts with no login.
        CacheDoubleUtils.getInstance().clear()
        CacheMemoryUtils.getInstance().put("user_info", null)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * merchantId 7 appears as the merchantId query parameter, and the token appears as the
     * Authorization header.
     */
    private fun login(token: String) = LoginResult(Merchant().apply { merchantId = 7 }, null).apply { jwtToken = token }

    /**
     * For example, goods(3, 11) gives a JSON array of ids 11, 12 and 13, named 券11 to 券13.
     */
    private fun goods(count: Int, from: Int = 1) =
        (from until from + count).joinToString(",", "[", "]") { """{"goodsId":$it,"name":"券$it"}""" }

    /**
     * Wraps data in the server envelope with resultCode 200, which the response converter unwraps.
     */
    private fun answer(data: String) =
        server.enqueue(MockResponse().setBody("""{"resultCode":200,"resultMessage":"ok","data":$data}"""))

    /**
     * Waits up to 10 seconds. If no request arrives, the null result makes the test fail.
     */
    private fun nextUrl(): HttpUrl = server.takeRequest(10, TimeUnit.SECONDS)!!.requestUrl

    @Test
    fun refreshNextPageLoadMoreAndFailureAskForTheRightPages() {
        CacheDoubleUtils.getInstance().put("user_info", login("t"))
        val remote = CouponGoodsRemote()
        val listing = remote.listing

        answer(goods(10))
        remote.requestGoods(1)
        var url = nextUrl()
        // The first page asks for page 1 of 10, with status 1, for merchant 7.
        assertEquals(listOf("7", "1", "10", "1"), listOf("merchantId", "pageNo", "pageSize", "status").map { url.queryParameter(it) })
        TestNet.waitFor(listing.networkState) { println(it); it.status != Status.RUNNING }
        TestNet.waitFor(listing.refreshState) { it == Status.REFRESH_SUCCESS }
        TestNet.waitFor(listing.pagedList) { it.size == 10 }

        answer(goods(3, 11))
        listing.loadMore()
        assertEquals("2", nextUrl().queryParameter("pageNo"))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_SUCCESS }
        // After a load-more, the paged list holds only the new page, whose first goods id is 11.
        TestNet.waitFor(listing.pagedList) { it[0].goodsId == 11 }

        // A failed page 3 does not advance the page number, so the next loadMore asks for page 3
        // again.
        server.enqueue(MockResponse().setResponseCode(500))
        listing.loadMore()
        assertEquals("3", nextUrl().queryParameter("pageNo"))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_FAILED }

        // An empty page ends the listing with LOAD_MORE_END.
        answer("[]")
        listing.loadMore()
        assertEquals("3", nextUrl().queryParameter("pageNo"))
        TestNet.waitFor(listing.refreshState) { it == Status.LOAD_MORE_END }

        // reloading the whole list asks for everything loaded so far in one page
        answer(goods(13))
        listing.retry()
        url = nextUrl()
        // Two pages of 10 were asked for so far, so the reload asks for page 1 with a size of 2 ×
        // 10 = 20.
        assertEquals(listOf("1", "20"), listOf("pageNo", "pageSize").map { url.queryParameter(it) })
        TestNet.waitFor(listing.refreshState) { it == Status.REFRESH_SUCCESS }

        answer(goods(10))
        listing.refresh()
        url = nextUrl()
        // A refresh goes back to the normal page size of 10.
        assertEquals(listOf("1", "10"), listOf("pageNo", "pageSize").map { url.queryParameter(it) })
    }

    @Test
    fun tokenOnDiskGoesBeforeTheOneInMemory() {
        val remote = CouponGoodsRemote()
        CacheMemoryUtils.getInstance().put("user_info", login("memory"))
        CacheDoubleUtils.getInstance().put("user_info", login("disk"))
        answer("[]")
        remote.requestGoods()
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("disk", request.getHeader("Authorization"))
        // Every request also carries an appType header of 5.
        assertEquals("5", request.getHeader("appType"))

        CacheDoubleUtils.getInstance().clear()
        answer("[]")
        remote.requestGoods()
        assertEquals("memory", server.takeRequest(10, TimeUnit.SECONDS)!!.getHeader("Authorization"))

        CacheMemoryUtils.getInstance().put("user_info", null)
        answer("[]")
        remote.requestGoods()
        assertNull(server.takeRequest(10, TimeUnit.SECONDS)!!.getHeader("Authorization"))
    }
}
