package com.bratatro.citygroup.business.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.support.v7.app.AlertDialog
import android.support.v7.view.menu.MenuBuilder
import android.widget.EditText
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.SPUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import platformserver.PlatformServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChangeBaseUrlActivityTest {
    private val server = PlatformServer.start(0, File("stubs/platformserver/example-data.json"))

    @Before
    fun setUp() {
        TestNet.logout()
        // an address where nothing answers: only the typed one can log in
        TestNet.pointAt("http://127.0.0.1:1/group/")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun theTypedAddressIsSavedAndTheAppRestartsFromSplashUsingIt() {
        val loginScreen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        loginScreen.findViewById<android.view.View>(R.id.iv_logo).performLongClick()
        val screen = TestNet.startNext(loginScreen) as ChangeBaseUrlActivity
        screen.findViewById<EditText>(R.id.et_current).setText(server.baseUrl())
        val menu = screen.toolbar!!.menu as MenuBuilder
        menu.performItemAction(menu.getItem(0), 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestNet.waitFor("restart") { ShadowProcess.wasKilled(Process.myPid()) }
        assertEquals(server.baseUrl(), SPUtils.getString("base_url"))
        val splash = shadowOf(screen).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags)

        // the new process builds its Retrofit afresh and reaches the server at the typed address
        RetrofitManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val login = TestNet.startNext(Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get())
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<EditText>(R.id.et_pwd).setText("123456")
        login.findViewById<android.view.View>(R.id.bt_login).performClick()
        TestNet.waitFor("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
