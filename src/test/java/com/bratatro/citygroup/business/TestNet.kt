package com.bratatro.citygroup.business

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratatro.citygroup.business.utilitie.Constants
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.SPUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import platformserver.PlatformServer
import java.io.File

/**
 * Test helpers: the server address and the wait for what the app posts to the main thread.
 */
object TestNet {

    /** One server stand-in for the whole run, with the example data. */
    val server: PlatformServer by lazy { PlatformServer.start(0, File("stubs/platformserver/example-data.json")) }

    /** Points the app at the shared server stand-in. */
    fun useServer(): PlatformServer = server.also { pointAt(it.baseUrl()) }

    /** Launches the activity that the given one started last, as Android would. */
    fun startNext(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts and hints of the visible text views under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text, view.hint).filter { !it.isNullOrEmpty() }.map { it.toString() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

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
