package com.bratatro.citygroup.business

import android.os.Looper
import com.bratatro.citygroup.business.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the server stand-in, points base_url at it, launches
 * SplashActivity as Android's launcher would, and prints the screen that opened and its texts.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = TestNet.useServer()
        println("server stand-in: ${server.baseUrl()}")
        // setup() takes SplashActivity to resumed; startNext then opens what it started, as the
        // launcher would.
        val screen = TestNet.startNext(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        // Lets work posted to the main thread run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: ${screen.javaClass.simpleName}")
        TestNet.texts(screen.window.decorView).forEach { println("  $it") }
        server.stop()
    }
}
