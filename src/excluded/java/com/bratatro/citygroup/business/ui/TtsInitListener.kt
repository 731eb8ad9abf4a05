/*
 * Logs nonzero result codes from the speech SDK's init callback under the TTS tag.
 */
package com.bratatro.citygroup.business.ui

import android.util.Log

import com.iflytek.cloud.InitListener

object TtsInitListener : InitListener {
    override fun onInit(code: Int) {
        if (code != 0) {
            Log.d("TTS", "初始化失败： $code")
        }
    }
}
