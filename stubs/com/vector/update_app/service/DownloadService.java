// Stand-in for update-app 3.5's DownloadService: only its download callback is used here.
package com.vector.update_app.service;

import java.io.File;

public final class DownloadService {

    private DownloadService() {
    }

    public interface DownloadCallback {
        void onStart();

        /** progress is a fraction from 0 to 1 of totalSize bytes. */
        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** Called with the downloaded file; return true to have it installed. */
        boolean onFinish(File file);

        void onError(String msg);
    }
}
