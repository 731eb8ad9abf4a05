/*
 * The negative button of the rationale dialog cancels the pending permission request through its
 * executor, so no request is made.
 */
package com.bratatro.citygroup.business.ui

import android.content.DialogInterface

import com.yanzhenjie.permission.RequestExecutor

// cancel DialogInterface.OnClickListener
internal class PermissionCancelListener(private val executor: RequestExecutor) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        executor.cancel()
    }
}
