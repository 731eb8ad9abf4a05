/*
 * Turns a failed request's throwable into user feedback. The throwable is first converted with
 * RetrofitException.retrofitException, and its code picks the reaction. A code equal to
 * Result.FUTILITY_DATA_ERROR is ignored silently. A token error opens LoginActivity and wipes
 * local caches, preferences, databases and files. Every other code shows the converted message as
 * a short toast.
 */
package com.bratatro.citygroup.business.request

import android.content.Context
import android.content.Intent

import com.bratatro.citygroup.business.ui.LoginActivity
import com.github.carecluse.superutil.CleanUtils
import com.github.carecluse.superutil.SPUtils
import com.github.carecluse.superutil.ToastUtils

object NetworkError {

    fun error(context: Context?, throwable: Throwable?) {
        // A null throwable does nothing, so callers can pass a state's throwable without checking
        // it first.
        if (throwable == null) {
            return
        }
        val retrofitException = RetrofitException.retrofitException(throwable)
        when (retrofitException.code) {
            Result.FUTILITY_DATA_ERROR -> return
            Result.USER_TOKEN_ERROR -> {
                // 跳转登录页并清除本地数据
                if (context != null) {
                    val intent = Intent(context, LoginActivity::class.java)
                    // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops
                    // the existing back stack so Back cannot return to earlier screens.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(intent)
                }
                // Runs even when context is null, so local data is cleared whether or not the
                // login screen could be opened.
                cleanData()
            }
            RetrofitException.UNKNOWN,
            RetrofitException.PARSE_ERROR,
            RetrofitException.NETWORK_ERROR,
            RetrofitException.HTTP_ERROR,
            RetrofitException.SSL_ERROR -> {
                ToastUtils.showShortToast(retrofitException.message ?: "")
            }
            else -> {
                // A null message falls back to an empty string, so the toast call never receives
                // null.
                ToastUtils.showShortToast(retrofitException.message ?: "")
            }
        }
    }

    private fun cleanData() {
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanExternalCache()
        SPUtils.clear()
        CleanUtils.cleanInternalSP()
        CleanUtils.cleanInternalDbs()
        CleanUtils.cleanInternalFiles()
    }
}
