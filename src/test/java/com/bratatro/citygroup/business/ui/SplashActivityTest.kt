/*
 * Checks where SplashActivity sends the user: with no saved login it starts LoginActivity and
 * finishes itself; with a cached LoginResult holding a token it starts MainActivity. setUp logs
 * out before each test, so the first test runs with no saved login.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.TestNet
import com.bratatro.citygroup.business.data.model.LoginResult
import com.github.carecluse.superutil.CacheDoubleUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() = TestNet.logout()

    @Test
    fun withoutASavedLoginTheAppStartsAtLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = TestNet.startNext(splash)
        assertTrue(login is LoginActivity)
        assertTrue(splash.isFinishing)
        assertTrue(TestNet.texts(login.window.decorView).contains("登录"))
    }

    @Test
    fun aSavedLoginWithATokenOpensMain() {
        // The login must be cached under "user_info" before the activity is built; only jwtToken
        // is set.
        CacheDoubleUtils.getInstance().put("user_info", LoginResult().apply { jwtToken = "t" })
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Reads the next started intent's class name without starting that activity.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
