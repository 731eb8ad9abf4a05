/*
 * Tests the sub-account list, the add screen and the reset-password dialog against a
 * PlatformServer loaded from the example data JSON. setUp logs out, starts the server on port 0,
 * points TestNet at its base URL and logs in as the main account, in that order. The first test
 * adds, resets and deletes a sub-account through the UI and proves the reset with a direct login.
 * The second checks the add screen's and the reset dialog's input rules.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.EncryptUtils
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
class SubAccountActivityTest {
    /**
     * Assigned in setUp and stopped in tearDown.
     */
    private lateinit var server: PlatformServer

    @Before
    fun setUp() {
        TestNet.logout()
        server = PlatformServer.start(0, File("stubs/platformserver/example-data.json"))
        TestNet.pointAt(server.baseUrl())
        TestNet.loginAs("13800000001", "123456")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Looks only at the RecyclerView's attached children, so it finds a row only while that row is
     * laid out. It returns the first child whose tv_phone shows the phone, or null.
     */
    private fun rowOf(list: RecyclerView, phone: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_phone)?.text == phone }

    /**
     * Calls the login endpoint directly with the MD5 of the password and blocks for the first
     * emission. This shows which password the server now accepts, whatever the UI displayed.
     */
    private fun serverLogin(phone: String, pwd: String) = RetrofitManager.getRetrofit().create(MerchantService::class.java)
        .login(mapOf("phone" to phone, "passWord" to EncryptUtils.encryptMD5ToString(pwd))).blockingFirst()

    @Test
    fun listAddResetAndDeleteSubAccounts() {
        val screen = Robolectric.buildActivity(SubAccountActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // 13800000003 is a sub-account already in the example data, so its row means the list has
        // loaded.
        TestNet.waitFor("the list") { rowOf(list, "13800000003") != null }

        click(screen.window.decorView, "添加")
        val add = TestNet.startNext(screen)
        add.findViewById<EditText>(R.id.et_phone).setText("13800000009")
        add.findViewById<EditText>(R.id.et_password).setText("1234567")
        click(add.window.decorView, "确认添加")
        TestNet.waitFor("added") { add.isFinishing }
        assertEquals("添加子账号成功！", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // An OK result handed back to the list screen is what brings the new row in.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, null)
        TestNet.waitFor("the new row") { rowOf(list, "13800000009") != null }

        rowOf(list, "13800000009")!!.findViewById<View>(R.id.tv_reset_password).performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_pwd).setText("7654321")
        dlg.findViewById<View>(R.id.tv_confirm).performClick()
        TestNet.waitFor("reset") { ShadowToast.getTextOfLatestToast() == "修改密码成功！" }
        // The login with 7654321 succeeds only if the reset reached the server.
        assertEquals("13800000009", serverLogin("13800000009", "7654321").user!!.phone)

        rowOf(list, "13800000009")!!.findViewById<View>(R.id.tv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestNet.waitFor("deleted") { ShadowToast.getTextOfLatestToast() == "删除子账号成功！" }
        // Also requiring the other row keeps an empty or still-reloading list from passing as
        // "gone".
        TestNet.waitFor("row gone") { rowOf(list, "13800000009") == null && rowOf(list, "13800000003") != null }
    }

    @Test
    fun subAccountInputsAreChecked() {
        val add = Robolectric.buildActivity(AddSubAccountActivity::class.java).setup().get()
        val phone = add.findViewById<EditText>(R.id.et_phone)
        val pwd = add.findViewById<EditText>(R.id.et_password)
        // Each case gives the phone, the password, the field expected to carry the error and its
        // message: 10 digits, 11 digits starting with 2, then a 5-character password.
        for ((p, w, field, msg) in listOf(
            listOf("1380000000", "123456", phone, "请输入11位手机号码！"),
            listOf("23800000009", "123456", phone, "请输入11位手机号码！"),
            listOf("13800000009", "12345", pwd, "请输入6-8位密码！"))) {
            // Errors from the previous case are cleared so a leftover one can't satisfy the
            // assertion.
            phone.error = null; pwd.error = null
            phone.setText(p as String); pwd.setText(w as String)
            click(add.window.decorView, "确认添加")
            assertEquals(msg, (field as EditText).error?.toString())
        }
        pwd.setText("123456789")
        // Nine characters typed leave eight, so the password field is capped at 8 characters.
        assertEquals("12345678", pwd.text.toString())
        // With a condition already true, nothing is waited for beyond what waitFor itself runs
        // before the finish check.
        TestNet.waitFor { true }
        assertFalse(add.isFinishing)

        val screen = Robolectric.buildActivity(SubAccountActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        TestNet.waitFor("the list") { rowOf(list, "13800000003") != null }
        rowOf(list, "13800000003")!!.findViewById<View>(R.id.tv_reset_password).performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_pwd).setText("12345")
        dlg.findViewById<View>(R.id.tv_confirm).performClick()
        // The short password is refused with a toast and the dialog stays open; the next line
        // shows the server still accepts the old 654321.
        assertEquals("请输入6-8位密码！", ShadowToast.getTextOfLatestToast())
        assertTrue(dlg.isShowing)
        assertEquals("13800000003", serverLogin("13800000003", "654321").user!!.phone)
    }
}
