/*
 * Tests the Main screen's Home, goods and Mine tabs under Robolectric, with each test starting its
 * own server from the example data, logging in and opening Main. MainTabsKit holds the shared
 * steps. waitUntil moves the main looper forward 16 ms per try so frames, posted work and network
 * answers can arrive, and row, press, data and pull build on it to reach list rows, dialog
 * buttons, adapter items and pull-to-refresh. Tests check the screen and also read goods back from
 * the server through GoodsService. tearDown stops whichever server the test started last.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.api.GoodsService
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.eventbus.GoodsChangedEvent
import com.bratatro.citygroup.business.ui.MainTabsKit.add
import com.bratatro.citygroup.business.ui.MainTabsKit.data
import com.bratatro.citygroup.business.ui.MainTabsKit.launchMain
import com.bratatro.citygroup.business.ui.MainTabsKit.press
import com.bratatro.citygroup.business.ui.MainTabsKit.pull
import com.bratatro.citygroup.business.ui.MainTabsKit.row
import com.bratatro.citygroup.business.ui.MainTabsKit.startServer
import com.bratatro.citygroup.business.ui.MainTabsKit.waitUntil
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.bratatro.citygroup.business.utilitie.runOnIoThread
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.carecluse.superutil.CacheDoubleUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import android.app.AlertDialog as UpdateDialog
import android.support.v7.app.AlertDialog as AppDialog

/** What the tests of the Main screen's tabs and the screens they open share. */
internal object MainTabsKit {
    /** A server stand-in over the example data as edit changes it; the app points at it. */
    fun startServer(edit: (JSONObject) -> Unit = {}): PlatformServer {
        // Each call reads the example file again, so edits never carry over between servers.
        val data = JSON.parseObject(File("stubs/platformserver/example-data.json").readText())
        // Edits apply to the parsed tree before it is serialized, so the server starts with them.
        edit(data)
        // Points TestNet at the new server before returning it, so calls made after this reach it.
        return PlatformServer.start(0, data.toJSONString(), "/group/").also { TestNet.pointAt(it.baseUrl()) }
    }

    /** Adds n items (goods or orders) made by make(1..n) to the data's list name. */
    fun JSONObject.add(name: String, n: Int, make: (Int) -> String) =
        getJSONArray(name).addAll((1..n).map { JSON.parseObject(make(it)) })

    /** Opens Main as Splash does and waits for Home's list and the update check's dialog. */
    fun launchMain(): MainActivity {
        // Built directly from Main, skipping Splash's login check.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // More than one item means at least one goods row below today's header.
        waitUntil("home goods") { main.findViewById<RecyclerView>(R.id.rv_home_pager).adapter!!.itemCount > 1 }
        // The update dialog is the platform AlertDialog, aliased UpdateDialog, not the support one
        // used by the tabs.
        waitUntil("update check") { ShadowDialog.getLatestDialog() is UpdateDialog }
        return main
    }

    /** Lets time pass (frames, posted work, answers) until the condition holds, 10 s at most. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) = TestNet.waitFor(what) {
        // Each try moves the looper on by 16 ms, about one frame, before testing the condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        condition()
    }

    fun RecyclerView.row(index: Int): View {
        // A row only has a view holder once the scroll has laid it out, so this waits for the
        // binding.
        scrollToPosition(index)
        waitUntil("row $index") { findViewHolderForAdapterPosition(index) != null }
        return findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Presses a button of the dialog; the dialog hands the click on through its handler. */
    fun AppDialog.press(which: Int) {
        // The click is handed on through a handler, so idling the looper runs the listener before
        // this returns.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * data leaves out the header and footer that itemCount includes. For example, 14 goods with
     * today's header give an itemCount of 15 once the footer is gone.
     */
    fun RecyclerView.data() = (adapter as BaseQuickAdapter<*, *>).data

    /** Pulls the list down as a finger would: the layout calls its refresh listener. */
    fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Null until open runs, and replaced whenever a test starts another server.
     */
    private var server: PlatformServer? = null

    @Before
    fun setUp() = TestNet.logout()

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * Blocks the test thread until the server answers, so it reads the server's current status.
     */
    private fun goods(id: Int) = RetrofitManager.getRetrofit().create(GoodsService::class.java).getGoodsDetail(id).blockingFirst()

    private fun open(phone: String = "13800000001", password: String = "123456", edit: (JSONObject) -> Unit = {}): MainActivity {
        // The server must be running and pointed at before loginAs sends the login to it.
        server = startServer(edit)
        TestNet.loginAs(phone, password)
        return launchMain()
    }

    @Test
    fun mainAsksForAnUpdateWhenItOpens() {
        open()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // 1.1.0 is the newest version the example data offers.
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).title)
        assertTrue(shadowOf(dialog).message.contains("新增收入明细"))
        // Stopped by hand because the next startServer replaces the field's server.
        server!!.stop()

        // installed 1.0.0 is the newest: no dialog
        ShadowDialog.reset()
        // Drops every appVersions entry for 1.1.0 before the second server starts.
        server = startServer { it.getJSONArray("appVersions").removeIf { v -> (v as JSONObject)["appVersion"] == "1.1.0" } }
        TestNet.loginAs("13800000001", "123456")
        // Main is built by hand, since launchMain would wait for a dialog that must not appear.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("home goods") { main.findViewById<RecyclerView>(R.id.rv_home_pager).adapter!!.itemCount > 1 }
        // Gives the update answer real time to arrive, then one looper step delivers it before the
        // dialog is checked.
        Thread.sleep(500)
        waitUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun homeShowsTodayAndTheGoodsOnSaleWithPaging() {
        // 12 more goods on sale: two pages of goods
        val main = open { it.add("goods", 12) { i -> """{"goodsId":${200 + i},"merchantId":1,"status":1,"name":"券$i"}""" } }
        val list = main.findViewById<RecyclerView>(R.id.rv_home_pager)
        // Today's header numbers come from the example's order used today.
        waitUntil("today") { TestNet.texts(list.row(0)).containsAll(listOf("1", "¥25.0", "+1", "¥0.0")) }
        // The first page holds 10 goods.
        assertEquals(10, list.data().size)
        // 券12 comes first, at row 1 under the header.
        assertEquals("券12", TestNet.texts(list.row(1))[0])

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // 12 added plus the example's two goods on sale make 14, so page two brings 4.
        waitUntil("page 2") { list.data().size == 14 }
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // 15 is 14 goods plus the header, which shows the load-more footer is gone.
        waitUntil("no more pages: no footer") { list.adapter!!.itemCount == 15 }
        assertEquals(listOf("券1", "春季尝鲜券", "双人招牌套餐"), list.data().takeLast(3).map { (it as CouponGoods).name })

        list.scrollToPosition(0)
        main.findViewById<SwipeRefreshLayout>(R.id.sf_refresh).pull()
        // The refresh must cut the list back to page one and stop the spinner.
        waitUntil("refreshed to page 1") { list.data().size == 10 && !main.findViewById<SwipeRefreshLayout>(R.id.sf_refresh).isRefreshing }

        (list.row(0) as ViewGroup).getChildAt(0).performClick()
        // The first child of the header row opens the income list.
        assertEquals(IncomeListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        list.row(2).performClick()
        val next = shadowOf(main).nextStartedActivity
        // Row 2 is data index 1, 券11, since row 0 is the header.
        assertEquals(OrderStatisticsActivity::class.java.name, next.component!!.className)
        // Goods 211 is passed on as a parcelable extra.
        assertEquals(211, next.getParcelableExtra<CouponGoods>("goods")!!.goodsId)
    }

    @Test
    fun homeRetriesAFailedPageAndReloadsAllItShowsAfterOrderStatistics() {
        val main = open { it.add("goods", 12) { i -> """{"goodsId":${200 + i},"merchantId":1,"status":1,"name":"券$i"}""" } }
        val list = main.findViewById<RecyclerView>(R.id.rv_home_pager)
        // Page one loads from the running server.
        waitUntil("page 1") { list.data().size == 10 }
        // the next page fails: the footer offers a retry, which asks for that page again
        TestNet.pointAt("http://127.0.0.1:1/group/")
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil("retry footer") { TestNet.texts(list).contains("加载失败，点击重试") }
        // Pointed back at the server before the retry, so the retry succeeds.
        TestNet.pointAt(server!!.baseUrl())
        // The last row is the footer that shows the retry text.
        list.row(list.adapter!!.itemCount - 1).performClick()
        waitUntil("page 2") { list.data().size == 14 }

        // OrderStatistics says its goods changed (RESULT_OK): Home reloads all it has shown at once
        list.row(2).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // Goods 212 is taken off sale on the server before the result, so the reload must leave it
        // out.
        RetrofitManager.getRetrofit().create(GoodsService::class.java)
            .changeGoodsStatus(hashMapOf("merchantId" to "1", "goodsId" to "212", "status" to "0")).blockingFirst()
        // Delivers RESULT_OK to Main's result handling as a returning screen would.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        // 14 on sale minus 212 leaves 13, reloaded in one go rather than page by page.
        waitUntil("reloaded") { list.data().size == 13 }
        assertEquals("券11", (list.data()[0] as CouponGoods).name)
    }

    @Test
    fun homeShowsZerosWhenTheServerHasNothingForToday() {
        // the coupon used today was used yesterday
        val main = open { it.getJSONArray("orders").getJSONObject(7)["useTime"] = "now-1d" }
        val header = main.findViewById<RecyclerView>(R.id.rv_home_pager).row(0)
        waitUntil("zeros") { TestNet.texts(header).containsAll(listOf("0", "¥0.0")) }
        // Used count, income, new customers and bounty are read from their own views.
        assertEquals(listOf("0", "¥0.0", "0", "¥0.0"), listOf(R.id.tv_amount_used, R.id.tv_income, R.id.tv_store_new_customers, R.id.tv_expenses_bounty)
            .map { header.findViewById<TextView>(it).text.toString() })
        // An empty day must show zeros without an error toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goodsTabListsEditsAddsAndTogglesTheGoods() {
        val main = open()
        main.findViewById<View>(R.id.rb_goods_manager).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_manager_goods)
        // The goods tab lists all three example goods, including the one off sale.
        waitUntil("goods") { list.data().size == 3 }
        // This list has no header, so row n is data index n.
        assertEquals(listOf("春季尝鲜券", "单人午市套餐", "双人招牌套餐"), (1..3).map { TestNet.texts(list.row(it - 1))[0] })
        // Goods 102 is off sale and offers 恢复上架.
        assertTrue(TestNet.texts(list.row(1)).containsAll(listOf("已下架", "恢复上架")))

        list.row(2).findViewById<View>(R.id.tv_editor).performClick()
        // Row 2 is goods 101, and its edit button passes its id.
        assertEquals(101, shadowOf(main).nextStartedActivity.getIntExtra("goodsId", 0))
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // single fails unless exactly one menu item has this title.
        val add = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }.single { it.title == "添加商品" }
        toolbar.menu.performIdentifierAction(add.itemId, 0)
        val adding = shadowOf(main).nextStartedActivity
        assertEquals(EditGoodsActivity::class.java.name, adding.component!!.className)
        // Adding opens EditGoods with isAddNew set.
        assertTrue(adding.getBooleanExtra("isAddNew", false))

        // 101 has a buyer waiting for the group: asks first
        list.row(2).findViewById<View>(R.id.tv_off_sale).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AppDialog
        // The confirmation counts the one buyer still waiting for the group.
        assertTrue(TestNet.texts(confirm.window!!.decorView).contains("确认后这1人仍可享受拼团价"))
        confirm.press(AppDialog.BUTTON_POSITIVE)
        waitUntil("101 off sale") { TestNet.texts(list.row(2)).contains("恢复上架") }
        // The server holds status 0 for goods 101 afterwards, not just the row.
        assertEquals(0, goods(101).status)
        // Home no longer lists it
        waitUntil("home") { main.findViewById<RecyclerView>(R.id.rv_home_pager).data().size == 1 }

        list.row(1).findViewById<View>(R.id.tv_off_sale).performClick()
        // Putting 102 back on sale needs no confirmation.
        waitUntil("102 back on sale") { TestNet.texts(list.row(1)).contains("下架") }
        assertEquals(1, goods(102).status)

        // EditGoods saved a goods item: its row changes
        EventBus.getDefault().post(GoodsChangedEvent(goods(103).apply { name = "夏季尝鲜券" }))
        waitUntil("row updated") { TestNet.texts(list.row(0))[0] == "夏季尝鲜券" }
    }

    @Test
    fun takingOffSaleAsksOnlyWhileBuyersWaitAndCancelKeepsIt() {
        val main = open()
        main.findViewById<View>(R.id.rb_goods_manager).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_manager_goods)
        waitUntil("goods") { list.data().size == 3 }

        list.row(2).findViewById<View>(R.id.tv_off_sale).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AppDialog
        // Cancelling must leave the goods on sale on the server and in the list.
        confirm.press(AppDialog.BUTTON_NEGATIVE)
        waitUntil { !confirm.isShowing }
        assertEquals(1, goods(101).status)
        assertEquals(1, (list.data()[2] as CouponGoods).status)

        // nobody waits for 103: off sale at once
        list.row(0).findViewById<View>(R.id.tv_off_sale).performClick()
        // The latest dialog is still the cancelled one, so no new confirmation was shown.
        assertTrue(ShadowDialog.getLatestDialog() === confirm)
        waitUntil("103 off") { TestNet.texts(list.row(0)).contains("恢复上架") }
        assertEquals(0, goods(103).status)
    }

    @Test
    fun mineShowsTheShopCallsServiceAndLogsOut() {
        // var because the test opens Main a second time for another account.
        var main = open()
        main.findViewById<View>(R.id.rb_mine).performClick()
        // isShown waits until the Mine tab is actually visible.
        waitUntil("mine") { main.findViewById<View>(R.id.tv_store_name).isShown }
        assertTrue(TestNet.texts(main.findViewById(R.id.tv_store_name)).contains("老街小馆"))
        // The shop has no head image, so the default avatar resource is set.
        assertEquals(R.drawable.ic_default_avatar, shadowOf(main.findViewById<ImageView>(R.id.iv_user_head_icon).drawable).createdFromResId)
        // The main account sees the sub-accounts row.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_sub_account).visibility)

        main.findViewById<View>(R.id.tv_qrcode).performClick()
        assertTrue(TestNet.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("老街小馆"))
        // below the name: the image loaded from the shop's qrCode, drawn and not the load-failed art
        val name = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "老街小馆", View.FIND_VIEWS_WITH_TEXT) }
        // The image is the second child of the name's parent layout in the QR dialog.
        val qr = (name[0].parent as ViewGroup).getChildAt(1) as ImageView
        waitUntil("qr code") { qr.drawable != null }
        // A BitmapDrawable not made from image_load_failed means the load succeeded.
        assertTrue(qr.drawable is BitmapDrawable && shadowOf(qr.drawable).createdFromResId != R.drawable.image_load_failed)
        ShadowDialog.getLatestDialog().dismiss()

        main.findViewById<View>(R.id.ll_help_server).performClick()
        (ShadowDialog.getLatestDialog() as AppDialog).press(AppDialog.BUTTON_POSITIVE)
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        // Dials the shop's service number as a tel URI.
        assertEquals("tel:400-0123-456", call.dataString)

        main.findViewById<View>(R.id.ll_login_out).performClick()
        (ShadowDialog.getLatestDialog() as AppDialog).press(AppDialog.BUTTON_POSITIVE)
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // the clearing runs on the io thread: once a task queued after it has run, it is done
        val cleared = CountDownLatch(1)
        // The io thread runs tasks in the order queued, as the comment above relies on.
        runOnIoThread { cleared.countDown() }
        assertTrue(cleared.await(10, TimeUnit.SECONDS))
        // After the clearing, no user_info is cached.
        assertNull(CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR))

        // a sub-account has no sub-accounts row
        server!!.stop()
        // open stops nothing itself, which is why the first server was stopped above.
        main = open("13800000003", "654321")
        main.findViewById<View>(R.id.rb_mine).performClick()
        waitUntil("mine") { main.findViewById<View>(R.id.tv_store_name).isShown }
        // A sub-account's Mine tab hides the sub-accounts row.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_sub_account).visibility)
    }
}
