/*
 * Wraps a response body so that each read from its source reports the running byte total, the body
 * length and whether the end was reached to the listener.
 */
package com.bratatro.citygroup.business.request

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps a response body and reports the bytes read so far to the listener.
 */
class ProgressResponseBody(private val body: ResponseBody?, private val listener: ProgressListener) : ResponseBody() {

    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
    }

    /**
     * Built lazily, so the body's source is wrapped once. A null body throws here on first use,
     * not at construction.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body!!.source()) {
            var total = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) total += read
                // contentLength is -1 when unknown. The end-of-stream read (-1) reports done, with
                // the total unchanged.
                listener.update(total, contentLength(), read == -1L)
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body?.contentType()

    override fun contentLength(): Long = body?.contentLength() ?: -1L

    override fun source(): BufferedSource = source
}
