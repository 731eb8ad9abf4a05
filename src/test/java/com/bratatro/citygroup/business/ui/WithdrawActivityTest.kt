/*
 * Tests WithdrawActivity and its records list against a PlatformServer served under "/group/" and
 * built from the example data with ten extra paid-out withdraws. setUp logs out, starts the
 * server, points TestNet at it and logs in, in that order; the account test restarts the server
 * with edited data and repeats those steps. open returns only once the balance is filled, and
 * confirm taps withdraw and accepts its AlertDialog.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class WithdrawActivityTest {

    private lateinit var server: PlatformServer

    @Before
    fun setUp() {
        TestNet.logout()
        // the example's two withdraws and ten older ones paid out: two pages of ten
        val data = JSON.parseObject(File("stubs/platformserver/example-data.json").readText())
        val withdraws = data.getJSONArray("withdraws")
        // Copies of the first withdraw get recordId 401–410, createTime 21–30 days back and
        // reviewTime one day later. With the example's two records and the test's own withdraw
        // that makes 13: a page of ten and three more.
        for (n in 1..10) withdraws.add((withdraws.getJSONObject(0).clone() as JSONObject).apply {
            put("recordId", 400 + n); put("createTime", "now-${20 + n}d"); put("reviewTime", "now-${19 + n}d")
        })
        // Port 0 lets the server choose a free port, which baseUrl then reports.
        server = PlatformServer.start(0, data.toJSONString(), "/group/")
        TestNet.pointAt(server.baseUrl())
        TestNet.loginAs("13800000001", "123456")
    }

    @After
    fun tearDown() = server.stop()

    private fun open(): WithdrawActivity {
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // Waits for the balance text, since it arrives from the server after setup.
        TestNet.waitFor("balance") { screen.findViewById<TextView>(R.id.et_withdraw_info_available).text.isNotEmpty() }
        return screen
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Taps withdraw and confirms; returns the dialog's message. */
    private fun confirm(screen: Activity): String {
        screen.findViewById<View>(R.id.btn_withdraw_info).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is read before the positive button is tapped, because that tap dismisses the
        // dialog.
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun withdrawTheBalanceToTheChosenAccountThenSeeItAmongTheRecords() {
        val screen = open()
        // Balance 1288.5 including a 12.00 subsidy, with the Alipay account (the phone number)
        // chosen at first.
        assertEquals(listOf("1288.5", "（含平台补贴12.00元）", "13800000001"),
            listOf(text(screen, R.id.et_withdraw_info_available), text(screen, R.id.tv_contain_platform_subsidy_money), text(screen, R.id.tv_withdraw_account_value)))
        assertTrue(text(screen, R.id.tv_withdraw_account_label).startsWith("支付宝"))

        screen.findViewById<View>(R.id.ll_withdraw_account).performClick()
        // Choosing the bank entry in the dialog switches both the account value and its label.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_dlg_bank).performClick()
        assertEquals("6222000000000001", text(screen, R.id.tv_withdraw_account_value))
        assertTrue(text(screen, R.id.tv_withdraw_account_label).startsWith("银行卡"))

        // The dialog shows the amount with two decimals (1288.50), while the balance field shows
        // 1288.5.
        assertEquals("确定提现 1288.50 元吗？", confirm(screen))
        TestNet.waitFor("answer") { screen.isFinishing }
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())

        // nothing is left to withdraw; the menu opens the records, newest first, ten a page
        val again = open()
        assertEquals("0.0", text(again, R.id.et_withdraw_info_available))
        assertFalse(again.findViewById<View>(R.id.btn_withdraw_info).isEnabled)
        // The records entry is found by its text, and the first match is tapped.
        val menu = ArrayList<View>().also { again.window.decorView.findViewsWithText(it, "提现记录", View.FIND_VIEWS_WITH_TEXT) }
        menu[0].performClick()
        val records = TestNet.startNext(again)
        val list = records.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as WithdrawAdapter
        TestNet.waitFor("first page") { adapter.data.size == 10 }
        // Taking texts 0, 1, 3, 4, 5 and 7 checks the newest record first (this test's bank
        // withdraw, still pending) and then an approved Alipay one for ¥500.0.
        assertEquals(listOf("提现至银行账户", "¥1288.5", "申请打款", "提现至支付宝", "¥500.0", "已通过"), TestNet.texts(list).let { t -> listOf(t[0], t[1], t[3], t[4], t[5], t[7]) })
        assertTrue(TestNet.texts(list).contains("已驳回"))
        TestNet.waitFor("second page") {
            // Each poll scrolls one screen further so the list asks for the next page; 13 means
            // both pages are in.
            list.scrollBy(0, list.height)
            adapter.data.size == 13
        }
        // The last three are the oldest copies added in setUp, 28 to 30 days old, so newest-first
        // order runs across both pages.
        assertEquals(listOf(408, 409, 410), adapter.data.takeLast(3).map { it.recordId })
    }

    @Test
    fun aBalanceWithoutAnAccountCannotBeWithdrawn() {
        // setUp's server is replaced by one whose first merchant has neither account, so TestNet
        // must be re-pointed and logged in again.
        server.stop()
        val data = JSON.parseObject(File("stubs/platformserver/example-data.json").readText())
        data.getJSONArray("merchants").getJSONObject(0).apply { remove("alipayAccount"); remove("bankAccount") }
        server = PlatformServer.start(0, data.toJSONString(), "/group/")
        TestNet.pointAt(server.baseUrl())
        TestNet.loginAs("13800000001", "123456")
        val screen = open()
        // The balance still shows while the label gives the account error, and the button stays
        // disabled.
        assertEquals("1288.5|提现账号异常，暂不能提现！", text(screen, R.id.et_withdraw_info_available) + "|" + text(screen, R.id.tv_withdraw_account_label))
        assertFalse(screen.findViewById<View>(R.id.btn_withdraw_info).isEnabled)
    }

    @Test
    fun theServersRefusalIsShownAndTheScreenStays() {
        // Both screens load the same balance. Once the second has withdrawn all of it, the first's
        // request is refused with 余额不足 and that screen does not finish.
        val first = open()
        val second = open()
        confirm(second)
        TestNet.waitFor("first withdraw") { second.isFinishing }
        confirm(first)
        TestNet.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "余额不足" }
        assertFalse(first.isFinishing)
    }
}
