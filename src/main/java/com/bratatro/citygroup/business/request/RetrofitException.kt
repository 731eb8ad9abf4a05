/*
 * Turns any request failure into a RetrofitException that carries a numeric code and a Chinese
 * message for display. A server error code from CodeErrorException passes through unchanged, and
 * every other kind of failure gets one of the local codes.
 */
package com.bratatro.citygroup.business.request

import com.alibaba.fastjson.JSONException
import com.bratatro.citygroup.business.request.converter.CodeErrorException
import retrofit2.HttpException
import java.io.IOException
import javax.net.ssl.SSLException

/**
 * A request failure as the code and message the screens show: the server's own code and message,
 * or one of the local codes below.
 */
class RetrofitException(val code: Int, message: String?, cause: Throwable) : RuntimeException(message, cause) {

    companion object {
        const val UNKNOWN = 1000
        const val PARSE_ERROR = 1001
        const val NETWORK_ERROR = 1002
        const val HTTP_ERROR = 1003
        const val SSL_ERROR = 1005

        /**
         * Branch order matters: SSLException is a subclass of IOException, so it must be tested
         * first. Otherwise certificate failures would show as connection failures. Anything
         * unmatched falls to UNKNOWN, with its own message when it has one.
         */
        @JvmStatic
        fun retrofitException(throwable: Throwable): RetrofitException = when (throwable) {
            is CodeErrorException -> RetrofitException(throwable.resultCode, throwable.message, throwable)
            is HttpException -> RetrofitException(HTTP_ERROR, "网络错误(${throwable.code()})", throwable)
            is JSONException -> RetrofitException(PARSE_ERROR, "数据解析错误", throwable)
            is SSLException -> RetrofitException(SSL_ERROR, "证书验证失败", throwable)
            is IOException -> RetrofitException(NETWORK_ERROR, "网络连接失败，请稍后重试", throwable)
            else -> RetrofitException(UNKNOWN, throwable.message ?: "未知错误", throwable)
        }
    }
}
