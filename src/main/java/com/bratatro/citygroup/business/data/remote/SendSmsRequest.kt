/*
 * Sends an SMS request built from a parameter map and exposes the loading state and returned
 * Result through one Detailing shared by all calls. The map is remembered on each call so the
 * Detailing's retry action replays the last request; until requestSendSms has run, retry does
 * nothing.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SendSmsRequest {
    // 请求参数
    private var paramsMap: Map<String, String>? = null

    private val resultLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()

    var detailing: Detailing<Result> = Detailing(resultLiveData, networkState, this@SendSmsRequest::retry)

    @SuppressLint("CheckResult")
    fun requestSendSms(paramsMap: Map<String, String>): Detailing<Result> {
        this.paramsMap = paramsMap
        networkState.postValue(NetworkState.LOADING)
        // The call runs on the io scheduler and its callbacks on the main thread; the returned
        // Disposable is dropped, which is what the CheckResult suppression covers.
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .sendSms(paramsMap)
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
            requestSendSms(it)
        }
    }
}
