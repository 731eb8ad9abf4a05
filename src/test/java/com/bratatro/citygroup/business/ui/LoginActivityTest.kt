/*
 * Tests the login screen under Robolectric, after logging out and calling TestNet.useServer before
 * each test. It covers password and SMS-code login, where each kind of account is sent, the
 * 60-second code countdown and how it survives a turned or closed screen, form errors, the state
 * each login mode keeps, and the agreement pages. Short LoginActivity extensions type, click and
 * read text by view id. logIn runs a whole login and returns the class name of the screen it
 * starts. Countdown checks move the main looper's clock with idleFor instead of waiting in real
 * time.
 */
package com.bratatro.citygroup.business.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.viewmodel.LoginViewModel
import com.github.carecluse.superutil.CacheDoubleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        TestNet.logout()
        TestNet.useServer()
    }

    /**
     * Each call builds a new LoginActivity and takes it through setup to a resumed state.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun LoginActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun LoginActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types the login, taps 登录 and returns the screen that opens. */
    private fun logIn(phone: String, secret: String, quick: Boolean = false): String {
        val login = open()
        // Code mode is chosen before typing, so the secret goes into the field as that mode shows
        // it.
        if (quick) login.click(R.id.rb_login_quick)
        login.type(R.id.et_phone, phone)
        login.type(R.id.et_pwd, secret)
        login.click(R.id.bt_login)
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // returns it.
        TestNet.waitFor("next screen") { shadowOf(login).peekNextStartedActivity() != null }
        // The login screen finishes itself once it opens the next one.
        assertTrue(login.isFinishing)
        return shadowOf(login).nextStartedActivity.component!!.className
    }

    @Test
    fun passwordLoginOpensMainForAnApprovedShopAndMerchantInfoForOneUnderReview() {
        assertEquals(MainActivity::class.java.name, logIn("13800000001", "123456"))
        // the login is kept: the next start goes straight to Main
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        TestNet.logout()
        assertEquals(MerchantInfoActivity::class.java.name, logIn("13800000002", "123456"))
        // A shop under review is sent to MerchantInfo, and no user_info is cached for it.
        assertNull(CacheDoubleUtils.getInstance().getParcelable("user_info", com.bratatro.citygroup.business.data.model.LoginResult.CREATOR))
    }

    @Test
    fun smsCodeLoginWithTheCodeFromTheServer() {
        // The server is kept so the test can read the code it sent.
        val server = TestNet.server
        val login = open()
        login.click(R.id.rb_login_quick)
        login.type(R.id.et_phone, "13800000001")
        login.click(R.id.bt_get_code)
        // 59秒 is the first tick after the tap, and the button stays disabled while counting.
        TestNet.waitFor("countdown") { login.text(R.id.bt_get_code) == "59秒" }
        assertFalse(login.findViewById<View>(R.id.bt_get_code).isEnabled)
        // lastSmsCode returns the server's last code for that number; !! fails the test if none
        // was sent.
        login.type(R.id.et_pwd, server.lastSmsCode("13800000001")!!)
        login.click(R.id.bt_login)
        TestNet.waitFor("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCodeButtonCountsDownSixtySecondsThenCanBeUsedAgain() {
        val login = open()
        login.click(R.id.rb_login_quick)
        login.type(R.id.et_phone, "13800000001")
        login.click(R.id.bt_get_code)
        TestNet.waitFor("countdown") { login.text(R.id.bt_get_code) == "59秒" }
        // idleFor moves the main looper's clock forward, so sixty seconds of ticks run at once.
        val looper = shadowOf(Looper.getMainLooper())
        // 59 becomes 58 after 1 s, 58 more seconds reach 0秒 with the button still disabled, and
        // one more second restores the label and enables it.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("58秒", login.text(R.id.bt_get_code))
        looper.idleFor(Duration.ofSeconds(58))
        assertEquals("0秒", login.text(R.id.bt_get_code))
        assertFalse(login.findViewById<View>(R.id.bt_get_code).isEnabled)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("获取验证码", login.text(R.id.bt_get_code))
        assertTrue(login.findViewById<View>(R.id.bt_get_code).isEnabled)
    }

    @Test
    fun aTurnedScreenCountsDownOnceAndAClosedOneStopsCounting() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        screen.get().click(R.id.rb_login_quick)
        screen.get().type(R.id.et_phone, "13800000001")
        screen.get().click(R.id.bt_get_code)
        // The helper gets the screen, the button id and a way to reach the view model's countdown
        // LiveData from an activity. It must report the same value twice.
        assertEquals(listOf("57秒", "57秒"), TestNet.turnAndCloseDuringCountdown(screen, R.id.bt_get_code) {
            ViewModelProviders.of(it).get(LoginViewModel::class.java).countDownLiveData })
    }

    @Test
    fun theFormRefusesAMissingOrMalformedPhoneAndAnEmptySecretAndShowsTheServersRefusal() {
        val login = open()
        val phone = login.findViewById<EditText>(R.id.et_phone)
        val pwd = login.findViewById<EditText>(R.id.et_pwd)
        // With the form empty, the phone error comes first and the secret is not checked yet.
        login.click(R.id.bt_login)
        assertEquals("请输入手机号！", phone.error.toString())
        // Five digits fail the phone format check.
        login.type(R.id.et_phone, "12345")
        login.click(R.id.bt_login)
        assertEquals("手机号格式错误！", phone.error.toString())
        login.type(R.id.et_phone, "13800000001")
        login.click(R.id.bt_login)
        // A valid phone with an empty field gives the password error in password mode.
        assertEquals("请输入密码！", pwd.error.toString())
        login.click(R.id.rb_login_quick)
        login.click(R.id.bt_login)
        // In code mode, the same field asks for the code instead.
        assertEquals("请输入验证码！", pwd.error.toString())
        // Idling runs any posted work, so a null next activity means none of these taps started
        // one.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(login).nextStartedActivity)

        login.click(R.id.rb_login_password)
        // A password the server rejects leads to the server's refusal shown as a toast, and no
        // screen opens.
        login.type(R.id.et_pwd, "wrong1")
        login.click(R.id.bt_login)
        TestNet.waitFor("toast") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun eachLoginModeKeepsItsOwnTextAndTheCodeIsCutToFourCharacters() {
        val login = open()
        val pwd = login.findViewById<EditText>(R.id.et_pwd)
        login.type(R.id.et_pwd, "secret1")
        login.click(R.id.rb_login_quick)
        // Switching to code mode clears the field, so the password typed in the other mode is not
        // shown here.
        assertEquals("", pwd.text.toString())
        assertEquals("验证码", pwd.hint.toString())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.bt_get_code).visibility)
        login.type(R.id.et_pwd, "123456")
        // Six digits typed in code mode are cut to the first four.
        assertEquals("1234", pwd.text.toString())
        login.click(R.id.rb_login_password)
        // Switching back restores the password typed earlier.
        assertEquals("secret1", pwd.text.toString())
        // Password mode uses the masked password input type again.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.inputType)
        assertEquals("密码", pwd.hint.toString())
        assertEquals(View.GONE, login.findViewById<View>(R.id.bt_get_code).visibility)
        login.click(R.id.rb_login_quick)
        // Code mode also keeps its own text across switches.
        assertEquals("1234", pwd.text.toString())
    }

    /** Opens the page that screen started last and returns its title and the HTML it shows. */
    private fun agreementPage(screen: android.app.Activity): Pair<String, String> {
        // Waits for the tap to start the agreement screen, then starts it.
        TestNet.waitFor("agreement") { shadowOf(screen).peekNextStartedActivity() != null }
        val page = TestNet.startNext(screen)
        shadowOf(Looper.getMainLooper()).idle()
        // Searches depth-first for the first WebView under the layout and returns null if there is
        // none.
        fun web(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { web(g.getChildAt(it)) } }
        // The page must be loaded with loadDataWithBaseURL, whose HTML the shadow records.
        val html = shadowOf(web(page.findViewById(R.id.webview_layout))).lastLoadDataWithBaseURL.data
        return page.findViewById<TextView>(R.id.tv_title).text.toString() to html
    }

    @Test
    fun theAgreementOnLoginAndTheTermsOnAboutShowTheServersPages() {
        val login = open()
        login.click(R.id.tv_agreement_2)
        // Title and HTML must match the server's agreement page exactly.
        assertEquals("用户服务协议" to "<h3>用户服务协议</h3><p>欢迎使用商家端。</p>", agreementPage(login))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.ll_terms_of_service).performClick()
        // The About screen's terms row goes through the same page with the server's terms.
        assertEquals("服务条款" to "<h3>服务条款</h3><p>使用本服务即表示同意以下条款。</p>", agreementPage(about))
    }
}
