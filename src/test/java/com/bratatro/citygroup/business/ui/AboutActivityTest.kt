package com.bratatro.citygroup.business.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val servers = ArrayList<PlatformServer>()

    /** Points the app at a server whose example data is changed by edit. */
    private fun serve(edit: (String) -> String = { it }) {
        val json = edit(File("stubs/platformserver/example-data.json").readText())
        TestNet.pointAt(PlatformServer.start(0, json, "/group/").also { servers += it }.baseUrl())
    }

    @Before
    fun setUp() = TestNet.logout()

    @After
    fun tearDown() = servers.forEach { it.stop() }

    private fun checkUpgrade(): AboutActivity {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.ll_check_upgrade).performClick()
        return about
    }

    private fun updateDialog(): AlertDialog {
        TestNet.waitFor("update dialog") { isUpdateDialog() }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun isUpdateDialog() = ShadowDialog.getLatestDialog().let { it is AlertDialog && it !is ProgressDialog }

    @Test
    fun aboutShowsTheVersionDownloadsAndInstallsTheUpdateAndSendsTheStoreIntent() {
        serve()
        val about = checkUpgrade()
        assertEquals("当前版本：1.0.0", about.findViewById<TextView>(R.id.tv_version_code).text.toString())
        val dialog = updateDialog()
        assertEquals("1. 新增收入明细\n2. 修复已知问题", shadowOf(dialog).message.toString())
        assertTrue(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestNet.waitFor("install") { shadowOf(about).peekNextStartedActivity() != null }
        val install = shadowOf(about).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        val apk = File(about.getExternalFilesDir(null) ?: about.filesDir, "download/app-12-1.1.0.apk")
        assertTrue(apk.length() > 0)
        assertFalse(dialog.isShowing)

        about.findViewById<View>(R.id.ll_evaluate).performClick()
        val ask = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.bratatro.citygroup.business", store.dataString)
    }

    @Test
    fun aDownloadThatTheServerRefusesIsShownAsAFailureAndNotInstalled() {
        val web = MockWebServer()
        web.enqueue(MockResponse().setBody("""{"resultCode":200,"data":{"appVersion":"1.1.0","appLevel":0,"appUrl":"${web.url("app.apk")}","updateDescription":"新版本"}}"""))
        web.enqueue(MockResponse().setResponseCode(404))
        TestNet.pointAt(web.url("/group/").toString())
        val about = checkUpgrade()
        val dialog = updateDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestNet.waitFor("failure") { shadowOf(dialog).message.startsWith("下载失败") }
        assertEquals("下载失败：HTTP 404", shadowOf(dialog).message.toString())
        assertEquals(null, shadowOf(about).nextStartedActivity)
        web.shutdown()
    }

    @Test
    fun aForcedUpdateCannotBeDismissedAndNoNewerVersionIsSaid() {
        serve { it.replace("\"appLevel\": 0, \"updateDescription\": \"1.", "\"appLevel\": 1, \"updateDescription\": \"1.") }
        checkUpgrade()
        val dialog = updateDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        ShadowDialog.reset()
        serve { it.replace("\"1.1.0\"", "\"0.9.0\"") }
        checkUpgrade()
        TestNet.waitFor("toast") { ShadowToast.getTextOfLatestToast() == "\u60a8\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86" }
        assertFalse(isUpdateDialog())
    }
}
