/*
 * The positive button of the rationale dialog tells the executor to go on and request the
 * permissions again.
 */
package com.bratatro.citygroup.business.ui

import android.content.DialogInterface

import com.yanzhenjie.permission.RequestExecutor

// 再次执行请求 DialogInterface.OnClickListener
internal class PermissionExecuteListener(private val executor: RequestExecutor) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        executor.execute()
    }
}
