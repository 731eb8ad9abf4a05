/*
 * Explains why permissions are needed before they are requested. It shows a dialog with readable
 * permission names, one per line, and its buttons resume or cancel the pending request through the
 * executor.
 */
package com.bratatro.citygroup.business.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.bratatro.citygroup.business.R
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

internal object PermissionRationale : Rationale<List<String>> {
    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否继续授权。

        // 这里使用AndPermission转换权限组名为可读的文字，这不是必须的。
        var permissionNames = Permission.transformText(context, permissions)
            val message = context.getString(R.string.message_permission_rationale,
            TextUtils.join("\n", permissionNames))

        // The dialog is non-cancelable, so back or outside taps cannot close it and one of the two
        // buttons must answer the executor.
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.title_dialog)
            .setMessage(message)
            .setPositiveButton(R.string.resume, PermissionExecuteListener(executor))
            .setNegativeButton(R.string.cancel, PermissionCancelListener(executor))
            .show()
    }
}
