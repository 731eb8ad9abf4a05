/*
 * Sends the login call and reports it through one Detailing built at construction, so every call
 * to requestLogin returns the same holder and its observers see each LOADING, LOADED or error
 * state and each LoginResult. The last parameter map is kept so retry can replay it; retry does
 * nothing before the first requestLogin.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginRequest {
    // 请求参数
    private var paramsMap: Map<String, String>? = null

    private val resultLiveData = MutableLiveData<LoginResult>()
    private val networkState = MutableLiveData<NetworkState>()

    /**
     * Built once with a bound reference to retry, so the retry action always replays whatever
     * paramsMap holds at the moment it is invoked.
     */
    var detailing: Detailing<LoginResult> = Detailing(resultLiveData, networkState, this@LoginRequest::retry)

    @SuppressLint("CheckResult")
    fun requestLogin(paramsMap: Map<String, String>): Detailing<LoginResult> {
        this.paramsMap = paramsMap
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .login(paramsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                resultLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        return detailing
    }

    private fun retry() {
        paramsMap?.let {
            requestLogin(it)
        }
    }
}
