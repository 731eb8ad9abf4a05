// Stand-in for update-app 3.5's UpdateAppManager: asks the update URL through the app's
// HttpManager, shows the update dialog, downloads the APK and hands it to the package installer.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Button;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final Map<String, String> params;
    private final int themeColor;
    /** The update found by the last checkNewApp, or null. */
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        params = builder.params;
        themeColor = builder.themeColor;
    }

    /**
     * GETs the update URL; callback.parseJson reads the answer, then hasNewApp is called when it
     * offers an update and noNewApp otherwise (also on failure, with the error's message).
     */
    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        httpManager.asyncGet(updateUrl, params, new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                UpdateAppBean bean;
                try {
                    bean = callback.parseJson(result);
                } catch (RuntimeException e) {
                    callback.noNewApp(String.valueOf(e.getMessage()));
                    return;
                }
                if (bean != null && bean.isUpdate()) {
                    updateApp = bean;
                    callback.hasNewApp(bean, UpdateAppManager.this);
                } else {
                    callback.noNewApp(null);
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(String.valueOf(error));
            }
        });
    }

    /**
     * Shows the found update's version and log with an update button, which downloads and
     * installs the APK showing the progress, and a cancel button unless the update is forced
     * (a forced update's dialog cannot be cancelled or dismissed).
     */
    public void showDialogFragment() {
        if (updateApp == null || activity.isFinishing()) {
            return;
        }
        final boolean forced = updateApp.isConstraint();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + updateApp.getNewVersion())
                .setMessage(updateApp.getUpdateLog())
                .setPositiveButton("立即更新", null)
                .setCancelable(!forced);
        if (!forced) {
            builder.setNegativeButton("取消", null);
        }
        final AlertDialog dialog = builder.show();
        final Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (themeColor != 0) {
            update.setTextColor(themeColor);
            if (!forced) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            }
        }
        update.setOnClickListener(v -> {
            update.setEnabled(false);
            download(new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                    dialog.setMessage("正在下载…");
                }

                @Override
                public void onProgress(float progress, long totalSize) {
                    dialog.setMessage("正在下载 " + Math.round(progress * 100) + "%");
                }

                @Override
                public void setMax(long totalSize) {
                }

                @Override
                public boolean onFinish(File file) {
                    if (forced) {
                        dialog.setMessage("下载完成");
                        update.setEnabled(true);
                    } else {
                        dialog.dismiss();
                    }
                    return true;
                }

                @Override
                public void onError(String msg) {
                    dialog.setMessage("下载失败：" + msg);
                    update.setEnabled(true);
                }
            });
        });
    }

    /**
     * Downloads the found update's APK into the app's files dir without a dialog, reporting on the
     * main thread; the APK is installed when callback.onFinish returns true.
     */
    public void download(final DownloadService.DownloadCallback callback) {
        if (updateApp == null || TextUtils.isEmpty(updateApp.getApkFileUrl())) {
            callback.onError("no update to download");
            return;
        }
        String url = updateApp.getApkFileUrl();
        String fileName = Uri.parse(url).getLastPathSegment();
        File externalDir = activity.getExternalFilesDir(null);
        File dir = new File(externalDir != null ? externalDir : activity.getFilesDir(), "download");
        httpManager.download(url, dir.getPath(), TextUtils.isEmpty(fileName) ? "update.apk" : fileName,
                new HttpManager.FileCallback() {
                    private boolean maxSet;

                    @Override
                    public void onBefore() {
                        activity.runOnUiThread(callback::onStart);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        activity.runOnUiThread(() -> {
                            if (!maxSet) {
                                maxSet = true;
                                callback.setMax(total);
                            }
                            callback.onProgress(progress, total);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        activity.runOnUiThread(() -> callback.onError(error));
                    }

                    @Override
                    public void onResponse(File file) {
                        activity.runOnUiThread(() -> {
                            if (callback.onFinish(file)) {
                                installApp(file);
                            }
                        });
                    }
                });
    }

    /** Opens the package installer on apk, through the app's "<package>.fileProvider" on N and later. */
    private void installApp(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params = new HashMap<>();
        private int themeColor;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** Query parameters of the update request. */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** Text color of the update dialog's buttons. */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public UpdateAppManager build() {
            if (activity == null || httpManager == null || updateUrl == null) {
                throw new IllegalStateException("activity, httpManager and updateUrl must be set");
            }
            return new UpdateAppManager(this);
        }
    }
}
