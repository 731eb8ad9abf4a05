/*
 * Implements the update library's HttpManager on top of Retrofit and OkHttp. GET and POST go
 * through the shared Retrofit CommonService on the IO scheduler, and results are delivered on the
 * main thread. A download uses its own OkHttp client, whose interceptor wraps the body in
 * ProgressResponseBody so that reading it reports progress. The file callback gets onBefore first,
 * then progress updates, then either onResponse with the saved file or onError.
 */
package com.bratatro.citygroup.business.utilitie

import android.annotation.SuppressLint
import android.util.Log
import com.bratatro.citygroup.business.api.CommonService
import com.bratatro.citygroup.business.request.ProgressResponseBody
import com.vector.update_app.HttpManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import okio.sink
import okio.source

class UpdateAppHttpUtil:HttpManager{

    @SuppressLint("CheckResult")
    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        RetrofitManager.retrofit.create(CommonService::class.java).stringRequest(url,params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { rsp ->
                        callBack.onResponse(rsp)
                },Consumer {
                    // A failed request reports only the throwable's message, which may be null.
                    callBack.onError(it.message)
                })
    }

    @SuppressLint("CheckResult")
    override fun asyncPost(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        RetrofitManager.retrofit.create(CommonService::class.java).stringRequestPost(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { rsp ->
                    callBack.onResponse(rsp)
                },Consumer {
                    callBack.onError(it.message)
                })
    }

    override fun download(url: String, path: String, fileName: String, callback: HttpManager.FileCallback) {
        val request = Request.Builder().url(url).build()
        val listener = object : ProgressResponseBody.ProgressListener {
            override fun update(bytesRead:Long, contentLength:Long, done:Boolean) {
                // Integer percentage from bytes read so far, for example 512 * 100 / 2048 = 25.
                val progress = bytesRead * 100 / contentLength
                val intProgress = progress.toInt()
                Log.d("downLoadLog","下载进度："+progress+"%")
                // report progress on the main thread
                Observable.just(intProgress.toFloat()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // The library receives a fraction, so 25 becomes 0.25, together with
                            // the total length.
                            callback.onProgress(intProgress/100f,contentLength)
                        })
            }
        }
        // It is a network interceptor, so the wrapped body is the one saveFile streams from, and
        // progress fires as bytes are written to disk.
        val client = OkHttpClient.Builder().addNetworkInterceptor(object : Interceptor{
            override fun intercept(chain:Interceptor.Chain):Response
            {
                val originalResponse = chain.proceed(chain.request())
                return originalResponse.newBuilder().body(ProgressResponseBody(originalResponse.body(), listener)).build()
            }
        }).build()
        client.newCall(request).also {
            // onBefore runs synchronously on the calling thread, before the request is queued.
            callback.onBefore()
            it.enqueue(object : okhttp3.Callback{
                override fun onFailure(call: Call, e: IOException) {
                    // OkHttp invokes this on its worker thread, so onError is not switched to the
                    // main thread here.
                    callback.onError(e.message)
                }

                @SuppressLint("CheckResult")
                override fun onResponse(call: Call, response: Response) {
                    // An error status or a failed write is reported as an error, not as a download.
                    if (!response.isSuccessful) {
                        // The body is never read on this path, so the response is closed to
                        // release the connection.
                        response.close()
                        return onFailure(call, IOException("HTTP " + response.code()))
                    }
                    // The save runs on the OkHttp worker thread, and a write failure is routed to
                    // onFailure so the caller sees onError instead of a file.
                    val file = try { saveFile(path,fileName,response) } catch (e: IOException) { return onFailure(call, e) }
                    // Only the finished file is handed to the main thread for onResponse.
                    Observable.just(file).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {t->  callback.onResponse(t) })

                }

            })
        }
    }

    @Throws(IOException::class)
    fun saveFile(
        destFileDir:String,destFileName: String,response: Response
    ):File {
        val dir = File(destFileDir)
        if (!dir.exists()){
            // Creates any missing parent directories as well.
            dir.mkdirs()
        }

        val file = File(dir,destFileName)
        // okio's sink opens the file without append, so an existing file with that name is
        // overwritten.
        val sink = file.sink()
        val source = response.body()!!.byteStream().source()
        val bufferedSink = sink.buffer()
        try {
            // writeAll keeps reading until the source is exhausted, and each read goes through
            // ProgressResponseBody.
            bufferedSink.writeAll(object :ForwardingSource(source){
                override fun read(sink: Buffer, byteCount: Long): Long {
                    return super.read(sink, byteCount)
                }
            })
            // Only the raw sink is closed below, so the flush is what pushes buffered bytes to the
            // file.
            bufferedSink.flush()
        } finally {
            // These closes run even when writing throws, and the exception still propagates to the
            // caller.
            closeQuietly(sink)
            closeQuietly(source)
            closeQuietly(response)
        }

        return file
    }

    /**
     * A null input is skipped, RuntimeExceptions from close are rethrown, and checked exceptions
     * are swallowed.
     */
    private fun closeQuietly(closeable: Closeable?) {
        try {
            if (closeable != null) {
                closeable.close()
            }
        } catch (rethrown: RuntimeException) {
            throw rethrown
        } catch (ignored: Exception) {
        }

    }
}
