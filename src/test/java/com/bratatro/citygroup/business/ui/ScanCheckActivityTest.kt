/*
 * Drives ScanCheckActivity under Robolectric against a PlatformServer: a code is typed in,
 * checked, and the popup window it shows is read. setUp must log out, start the server and log in,
 * in that order, so each test talks to a fresh server as the same merchant; tearDown stops that
 * server. The first test goes from Home to the scan screen, uses a code and hands the scan
 * screen's result back to Home. The second checks what is shown for blank, used, expired and
 * unknown codes.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.ui.MainTabsKit.launchMain
import com.bratatro.citygroup.business.ui.MainTabsKit.row
import com.bratatro.citygroup.business.ui.MainTabsKit.startServer
import com.bratatro.citygroup.business.ui.MainTabsKit.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer

@RunWith(RobolectricTestRunner::class)
class ScanCheckActivityTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test gets its own server.
     */
    private lateinit var server: PlatformServer

    @Before
    fun setUp() {
        TestNet.logout()
        server = startServer()
        TestNet.loginAs("13800000001", "123456")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Only fills et_code and taps btn_check without waiting; callers then wait for a popup or a
     * toast themselves.
     */
    private fun check(scan: Activity, code: String) {
        scan.findViewById<EditText>(R.id.et_code).setText(code)
        scan.findViewById<View>(R.id.btn_check).performClick()
    }

    /** The content of the popup on screen, or null. */
    private fun popup(): View? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView

    @Test
    fun aCodeCheckedFromHomeIsUsedAndHomeCountsIt() {
        val main = launchMain()
        val today = main.findViewById<RecyclerView>(R.id.rv_home_pager).row(0)
        waitUntil("today") { TestNet.texts(today).containsAll(listOf("1", "¥25.0")) }
        main.findViewById<View>(R.id.iv_scan).performClick()
        // Peeked before the scan screen is started so its request intent can be handed to
        // receiveResult further down.
        val started = shadowOf(main).peekNextStartedActivityForResult()
        val scan = TestNet.startNext(main)
        assertTrue(scan is ScanCheckActivity)

        check(scan, "100000000001")
        waitUntil("popup") { popup() != null }
        val shown = TestNet.texts(popup()!!).map { it.trim() }
        // `shown - shown[1]` drops the validity-date line, whose dates depend on the day the test
        // runs; the next line checks only its shape.
        assertEquals(listOf("双人招牌套餐", "早市/午市/晚市可用", "单价", "39.9", "数量", "2", "确认核销"), shown - shown[1])
        assertTrue(shown[1].matches(Regex("\\d{4}-\\d\\d-\\d\\d ~ \\d{4}-\\d\\d-\\d\\d")))
        popup()!!.findViewById<View>(R.id.btn_confirm).performClick()
        // popup() gives null once the window stops showing, so this waits for the confirm to
        // dismiss it.
        waitUntil("used") { popup() == null }
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)

        // the server now holds it used
        check(scan, "100000000001")
        waitUntil("popup") { popup() != null }
        assertTrue(TestNet.texts(popup()!!).containsAll(listOf("已消费", "返回")))

        // back on Home: today's figures count it
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        waitUntil("today counts it") { TestNet.texts(today).containsAll(listOf("2", "¥104.8")) }
    }

    @Test
    fun thePopupSaysWhyACodeCannotBeUsed() {
        val scan = Robolectric.buildActivity(ScanCheckActivity::class.java).setup().get()
        // The toast is asserted with no wait, so a blank code is rejected on the spot.
        check(scan, " ")
        assertEquals("请输入券码", ShadowToast.getTextOfLatestToast())

        for ((code, status) in listOf("100000000004" to "已消费", "100000000007" to "已过期")) {
            check(scan, code)
            waitUntil(code) { popup() != null }
            assertTrue(TestNet.texts(popup()!!).containsAll(listOf(status, "返回")))
            // In these status popups btn_confirm only closes the window, and the assertion on the
            // next line expects it gone at once.
            popup()!!.findViewById<View>(R.id.btn_confirm).performClick()
            assertNull(popup())
        }

        check(scan, "999")
        waitUntil("unknown code") { ShadowToast.getTextOfLatestToast() == "券码无效" }
        assertNull(popup())
        // No code was used in this test, so the screen's result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
    }
}
