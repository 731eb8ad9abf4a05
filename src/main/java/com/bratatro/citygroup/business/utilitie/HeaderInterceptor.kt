/*
 * OkHttp interceptor that adds every entry of the given map to each outgoing request with
 * addHeader, so existing same-name headers are kept, then forwards it.
 */
package com.bratatro.citygroup.business.utilitie

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 请求头拦截器
 * @param headers  需要添加到请求中的header
 *
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val builder: Request.Builder? = chain?.request()?.newBuilder()
        for (name in headers.keys) {
            builder?.addHeader(name, headers[name])
        }
        return chain?.proceed(builder?.build())!!
    }
}
