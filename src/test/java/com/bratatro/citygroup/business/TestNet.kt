package com.bratatro.citygroup.business

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.utilitie.Constants
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.EncryptUtils
import com.github.carecluse.superutil.SPUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import platformserver.PlatformServer
import java.io.File
import java.time.Duration

/**
 * Test helpers: the server address and the wait for what the app posts to the main thread.
 */
object TestNet {

    /** One server stand-in for the whole run, with the example data. */
    val server: PlatformServer by lazy { PlatformServer.start(0, File("stubs/platformserver/example-data.json")) }

    /** Points the app at the shared server stand-in. */
    fun useServer(): PlatformServer = server.also { pointAt(it.baseUrl()) }

    /** Forgets any saved login, in memory and on disk. */
    fun logout() {
        CacheDoubleUtils.getInstance().clear()
        // Both caches are reset so a read from either finds no user.
        CacheMemoryUtils.getInstance().put(Constants.CACHE_USER_INFO, null)
    }

    /** Logs in at the server as LoginActivity does for an approved shop and saves the login. */
    fun loginAs(phone: String, password: String): LoginResult {
        val result = RetrofitManager.getRetrofit().create(MerchantService::class.java)
            .login(mapOf("phone" to phone, "passWord" to EncryptUtils.encryptMD5ToString(password)))
            .blockingFirst()
        CacheDoubleUtils.getInstance().put(Constants.CACHE_USER_INFO, result)
        return result
    }

    /** Launches the activity that the given one started last, as Android would. */
    fun startNext(from: Activity): Activity {
        // The intent is passed to the new activity so its extras reach it; its component names the
        // class to build.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing was started")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts and hints of the visible text views under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Hints count too, so an empty field still shows what it asks for; an invisible group
        // hides all its children.
        view is TextView -> listOf(view.text, view.hint).filter { !it.isNullOrEmpty() }.map { it.toString() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Points the app at url as a start after ChangeBaseUrlActivity does: the next Retrofit reads base_url. */
    fun pointAt(url: String) {
        SPUtils.put(Constants.SP_BASE_URL, url)
        // Clearing RetrofitManager's static instance makes the next getRetrofit build anew with
        // the saved base_url.
        RetrofitManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        // Ten seconds of wall time, rechecked every 10 ms after idling the looper.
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
        // Waits for a non-null value that matches; the message records the value at the start of
        // the wait.
        waitFor("live data, now ${live.value}") { live.value?.let(matches) == true }
        return live.value!!
    }

    /**
     * Once the code button shows 59秒, turns the screen and lets two seconds pass, then closes it
     * and lets two more pass: the button's text after the turn and the countdown's text at the end.
     */
    fun <A : Activity> turnAndCloseDuringCountdown(screen: ActivityController<A>, button: Int, countDown: (A) -> LiveData<String>): List<String?> {
        waitFor("countdown") { screen.get().findViewById<TextView>(button).text == "59秒" }
        // recreate() rebuilds the activity as a rotation does; idleFor moves the looper's clock
        // two seconds, running the countdown's posted ticks.
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val shown = screen.get().findViewById<TextView>(button).text.toString()
        // Taken from the recreated screen before it closes, so the second value shows whether the
        // countdown went on after the screen was gone.
        val live = countDown(screen.get())
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return listOf(shown, live.value)
    }
}
