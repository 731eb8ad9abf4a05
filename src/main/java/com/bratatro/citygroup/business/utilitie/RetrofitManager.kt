/*
 * Lazily builds one shared Retrofit whose OkHttp client adds fixed app headers and a cached JWT
 * Authorization header to each request, with 15-second connect, write and read timeouts. The base
 * URL comes from SharedPreferences under SP_BASE_URL and falls back to BASE_URL. It is read only
 * when the instance is first built, so a later change has no effect on that instance. Responses
 * are parsed by the FastJson converter, and calls are adapted to RxJava2 types.
 */
package com.bratatro.citygroup.business.utilitie

import android.text.TextUtils

import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.request.converter.FastJsonConverterFactory
import com.github.carecluse.superutil.AppUtils
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.SPUtils

import java.security.KeyStore
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit管理
 */
object RetrofitManager {

	private const val DEFAULT_TIMEOUT = 15L

	private var instance: Retrofit? = null

	val retrofit: Retrofit
		/**
		 * JvmName keeps this getter from clashing on the JVM with the explicit getRetrofit
		 * function below.
		 */
		@JvmName("retrofit") get() = getRetrofit()

	/**
	 * 请求拦截器,固定添加header
	 */
	private val headerInterceptor = object : Interceptor {

		// 拦截器
		override fun intercept(chain: Interceptor.Chain): Response {

			val request = chain.request()

			val builder: Request.Builder? = request?.newBuilder()
					?.addHeader("appVersion", AppUtils.getAppVersionName(BaseApplication.getInstance()))
					?.addHeader("os", "1")
					?.addHeader("source", "1")
					?.addHeader("appType", "5")

			// 获取token
			val loginResultDisk = CacheDoubleUtils.getInstance()
					.getParcelable<LoginResult>(Constants.CACHE_USER_INFO, LoginResult.CREATOR)
			val tokenDisk = loginResultDisk?.jwtToken
			val loginResultMemory = CacheMemoryUtils.getInstance().get(Constants.CACHE_USER_INFO) as LoginResult?
			val tokenMemory = loginResultMemory?.jwtToken

			// The disk-cached token wins, and the memory copy is used only when the disk one is
			// empty. If both are empty, no Authorization header is sent.
			if (!TextUtils.isEmpty(tokenDisk)) {// 处理存在本地的token
				builder?.addHeader("Authorization", tokenDisk)
			} else if (!TextUtils.isEmpty(tokenMemory)) {// 处理存在内存中的token
				builder?.addHeader("Authorization", tokenMemory)
			}

			// Method and body are copied unchanged from the original request; only the headers
			// differ.
			val newRequest = builder?.method(request.method(), request.body())?.build()

			return chain.proceed(newRequest)
		}
	}

	/**
	 * Synchronized so that concurrent first callers cannot each build a separate instance.
	 */
	@Synchronized
	fun getRetrofit(): Retrofit {
		if (instance == null) {

			val builder = OkHttpClient.Builder()

			// 设置拦截器
			builder.addInterceptor(headerInterceptor)
					// 设置超时时间
					.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
					.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

			instance = Retrofit.Builder()
					.baseUrl(SPUtils.getString(Constants.SP_BASE_URL, Constants.BASE_URL))
					// 自定义数据解析器
					.addConverterFactory(FastJsonConverterFactory.create())
					// 使用 RxJava
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.client(builder.build())
					.build()

		}
		return instance!!
	}


	/**
	 * Wraps a KeyStore in SSLSocketFactoryImp and installs it, with its trust manager, on the
	 * given builder. It returns that same builder for chaining; getRetrofit does not call it.
	 */
	fun buildSSLContext(okHttpClient: OkHttpClient.Builder): OkHttpClient.Builder {

		val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
		keyStore.load(null, null)

		val imp = SSLSocketFactoryImp(KeyStore.getInstance(KeyStore.getDefaultType()))
		okHttpClient.sslSocketFactory(imp, imp.trustManager)

		return okHttpClient
	}
}
