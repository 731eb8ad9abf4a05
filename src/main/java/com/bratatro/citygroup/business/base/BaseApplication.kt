/*
 * Stores the running Application in a static slot during onCreate, then starts SuperUtil and XLog
 * with every log level enabled.
 */
package com.bratatro.citygroup.business.base

import android.app.Application
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.github.carecluse.superutil.SuperUtil

/**
 * The application: starts the utilities and the log the app uses.
 */
class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SuperUtil.init(this)
        XLog.init(LogLevel.ALL)
    }

    companion object {
        /**
         * Set only in onCreate, so calling getInstance before that throws, because the lateinit
         * field is still unset.
         */
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = instance
    }
}
