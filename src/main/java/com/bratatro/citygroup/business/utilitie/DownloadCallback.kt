/*
 * Forwards each DownloadService.DownloadCallback event to the lambda stored by the builder method
 * of the same name. Events with no block set are ignored. Setting a block again replaces the
 * earlier one, so only the last block set runs.
 */
package com.bratatro.citygroup.business.utilitie

import com.vector.update_app.service.DownloadService
import java.io.File

/**
 * Download callback whose steps are given as lambdas (see UpdateAppManager.download in
 * UpdateAppExt.kt). Without onFinish the downloaded APK is installed.
 */
class DownloadCallback : DownloadService.DownloadCallback {

    private var onStartBlock: (() -> Unit)? = null
    private var onProgressBlock: ((Float, Long) -> Unit)? = null
    private var setMaxBlock: ((Long) -> Unit)? = null
    private var onFinishBlock: ((File) -> Boolean)? = null
    private var onErrorBlock: ((String?) -> Unit)? = null

    fun onStart(block: () -> Unit) {
        onStartBlock = block
    }

    fun onProgress(block: (progress: Float, totalSize: Long) -> Unit) {
        onProgressBlock = block
    }

    fun setMax(block: (totalSize: Long) -> Unit) {
        setMaxBlock = block
    }

    /** block returns true to have the APK installed. */
    fun onFinish(block: (File) -> Boolean) {
        onFinishBlock = block
    }

    fun onError(block: (String?) -> Unit) {
        onErrorBlock = block
    }

    override fun onStart() {
        onStartBlock?.invoke()
    }

    /**
     * progress and totalSize are passed through unchanged, with the same meaning the download
     * service gives them.
     */
    override fun onProgress(progress: Float, totalSize: Long) {
        onProgressBlock?.invoke(progress, totalSize)
    }

    override fun setMax(totalSize: Long) {
        setMaxBlock?.invoke(totalSize)
    }

    /**
     * The elvis operator supplies true only when no block is stored. A block that returns false
     * makes the result false.
     */
    override fun onFinish(file: File): Boolean = onFinishBlock?.invoke(file) ?: true

    override fun onError(msg: String?) {
        onErrorBlock?.invoke(msg)
    }
}
