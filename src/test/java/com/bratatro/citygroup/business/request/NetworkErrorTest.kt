package com.bratatro.citygroup.business.request

import android.content.Intent
import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.request.converter.CodeErrorException
import com.bratatro.citygroup.business.ui.LoginActivity
import com.bratatro.citygroup.business.ui.WithdrawActivity
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import platformserver.PlatformServer
import java.io.File
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class NetworkErrorTest {

    @Before
    fun setUp() = TestNet.logout()

    private fun serve() = PlatformServer.start(0, File("stubs/platformserver/example-data.json")).also { TestNet.pointAt(it.baseUrl()) }

    @Test
    fun aLoginTheServerNoLongerKnowsReturnsToLoginWithAClearedTaskAndWipesLocalData() {
        serve().apply { TestNet.loginAs("13800000001", "123456") }.stop()
        val restarted = serve() // the stand-in restarted and forgot every token
        try {
            val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
            TestNet.waitFor("login") { shadowOf(withdraw).peekNextStartedActivity() != null }
            val login = shadowOf(withdraw).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
            assertNull(CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR))
            assertNull(SPUtils.getString("base_url", null))
        } finally {
            restarted.stop()
        }
    }

    @Test
    fun otherCodesShowTheirMessageAndCode399StaysSilent() {
        val app = RuntimeEnvironment.getApplication()
        NetworkError.error(app, CodeErrorException(Result.FUTILITY_DATA_ERROR))
        assertNull(ShadowToast.getTextOfLatestToast())
        NetworkError.error(app, CodeErrorException(Result().apply { resultCode = 500; resultMessage = "余额不足" }))
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        NetworkError.error(app, ConnectException("refused"))
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
