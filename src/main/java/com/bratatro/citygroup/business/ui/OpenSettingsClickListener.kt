/*
 * The positive button of the permission-denied dialog opens the app's permission settings page
 * through AndPermission with the host's activity. On return, SettingComebackAction runs.
 */
package com.bratatro.citygroup.business.ui

import android.content.Context
import android.content.DialogInterface

import com.yanzhenjie.permission.AndPermission

// 设置操作 DialogInterface.OnClickListener
internal class OpenSettingsClickListener(private val host: PermissionDeniedAction) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AndPermission.with(host.activity as Context)
            .runtime()
            .setting()
            .onComeback(SettingComebackAction)
            .start()
    }
}
