/*
 * Extension helpers that wrap the update library's builder and callbacks in Kotlin lambda syntax.
 * An Activity starts a configured UpdateAppManager, and check or download then run on that
 * manager.
 */
package com.bratatro.citygroup.business.utilitie

import android.app.Activity
import com.vector.update_app.HttpManager
import com.vector.update_app.UpdateAppManager

fun Activity.updateApp(updateUrl_: String,
                       httpManager_: HttpManager,
                       init: (UpdateAppManager.Builder.() -> Unit)? = null): UpdateAppManager {

    val builder = UpdateAppManager.Builder()
            .setActivity(this)
            .setHttpManager(httpManager_)
            .setUpdateUrl(updateUrl_)
    // The caller's block runs after the activity, HTTP manager and URL are set, so it can override
    // any of them; passing null skips it.
    init?.invoke(builder)
    return builder.build()

}

fun UpdateAppManager.check(init: Callback.() -> Unit){
    val callback = Callback()
    // The callback is configured before it is handed over, so its handlers exist before the check
    // starts.
    callback.init()
    checkNewApp(callback)
}

fun UpdateAppManager.download(init: DownloadCallback.() -> Unit){
    val callback = DownloadCallback()
    callback.init()
    download(callback)
}
