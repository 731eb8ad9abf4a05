package com.bratatro.citygroup.business

import android.arch.lifecycle.LiveData
import android.os.Looper
import com.bratatro.citygroup.business.utilitie.Constants
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.SPUtils
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: the server address and the wait for what the app posts to the main thread.
 */
object TestNet {

    /** Points the app at url as a start after ChangeBaseUrlActivity does: the next Retrofit reads base_url. */
    fun pointAt(url: String) {
        SPUtils.put(Constants.SP_BASE_URL, url)
        RetrofitManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Waits until the live data holds a value that matches, and returns it. */
    fun <T> waitFor(live: LiveData<T>, matches: (T) -> Boolean = { true }): T {
        waitFor("live data, now ${live.value}") { live.value?.let(matches) == true }
        return live.value!!
    }
}
