/*
 * Handles a denied permission request. If a permission was denied with "don't ask again", it shows
 * a non-cancelable dialog with readable permission names. The dialog offers to open the settings
 * page or to close.
 */
package com.bratatro.citygroup.business.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.bratatro.citygroup.business.R
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

internal class PermissionDeniedAction(internal val activity: MerchantInfoActivity) : Action<List<String>> {
    /**
     * Shows no dialog when every denied permission can still be asked for again.
     */
    override fun onAction(permissions: List<String>) {
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(activity as Context, permissions)) {
            // 用自定义的提示语。
             val permissionNames =
                 Permission.transformText(activity, permissions)
             // Readable names are joined one per line into the rationale string resource.
             val message = activity.getString(R.string.message_permission_rationale,
                 TextUtils.join("\n", permissionNames))

            AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, OpenSettingsClickListener(this))
                .setNegativeButton(R.string.cancel, DismissClickListener)
                .show()
        }
    }
}
