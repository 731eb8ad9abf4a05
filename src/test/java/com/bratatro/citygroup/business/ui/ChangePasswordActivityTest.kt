package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.viewmodel.ChangePasswordViewModel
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
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
    private val server = PlatformServer.start(0, File("stubs/platformserver/example-data.json"))

    @Before
    fun setUp() {
        TestNet.logout()
        TestNet.pointAt(server.baseUrl())
    }

    @After
    fun tearDown() = server.stop()

    /** Asks for a code, types it and the new password, submits and waits for the screen to close. */
    private fun resetTo(screen: Activity, newPassword: String) {
        val phone = screen.findViewById<EditText>(R.id.et_phone).text.toString()
        screen.findViewById<View>(R.id.btn_send_verify_code).performClick()
        TestNet.waitFor("code") { server.lastSmsCode(phone) != null }
        screen.findViewById<EditText>(R.id.et_verify_code).setText(server.lastSmsCode(phone))
        screen.findViewById<EditText>(R.id.et_new_pwd).setText(newPassword)
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestNet.waitFor("finish") { screen.isFinishing }
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aForgottenPasswordIsResetWithAnSmsCodeAndLoginThenUsesTheNewOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_forget).performClick()
        val forget = TestNet.startNext(login)
        assertEquals("找回密码", forget.findViewById<TextView>(R.id.tv_title).text.toString())
        forget.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        resetTo(forget, "abc12345")

        val result = shadowOf(forget)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, result.resultCode, result.resultIntent)
        TestNet.waitFor("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun mineChangesThePasswordOfTheLoggedInPhone() {
        TestNet.loginAs("13800000001", "123456")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.ll_change_password).performClick()
        val change = TestNet.startNext(main)
        assertEquals("修改密码", change.findViewById<TextView>(R.id.tv_title).text.toString())
        val phone = change.findViewById<EditText>(R.id.et_phone)
        assertEquals("13800000001", phone.text.toString())
        assertFalse(phone.isEnabled)
        resetTo(change, "newpass9")

        assertTrue(TestNet.loginAs("13800000001", "newpass9").jwtToken!!.isNotEmpty())
    }

    @Test
    fun aTurnedScreenCountsDownOnceAndAClosedOneStopsCounting() {
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, Intent().putExtra("change_type", 2)).setup()
        screen.get().findViewById<EditText>(R.id.et_phone).setText("13800000001")
        screen.get().findViewById<View>(R.id.btn_send_verify_code).performClick()
        assertEquals(listOf("57秒", "57秒"), TestNet.turnAndCloseDuringCountdown(screen, R.id.btn_send_verify_code) {
            ViewModelProviders.of(it).get(ChangePasswordViewModel::class.java).countDownLiveData })
    }
}
