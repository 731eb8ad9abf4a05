/*
 * Shows a dialog explaining why the requested runtime permissions are needed, then resumes or
 * abandons the pending request through the permission library's executor, depending on the button
 * pressed.
 */
package com.bratatro.citygroup.business.utilitie.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bratatro.citygroup.business.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * 动态权限申请拒绝
 */

public final class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The readable names of the permissions are joined one per line and placed into the
        // rationale string resource.
        String message = context.getString(R.string.message_permission_rationale,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        // Because the dialog cannot be cancelled, back or outside taps do not dismiss it, and the
        // request stays pending until one of the two buttons acts on the executor.
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continues the pending permission request.
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abandons the pending request instead of continuing it.
                        executor.cancel();
                    }
                })
                .show();
    }
}
