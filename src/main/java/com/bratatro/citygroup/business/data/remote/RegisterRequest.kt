/*
 * Submits a RegisterInfo to the merchant register endpoint and reports progress and the server
 * Result through a single Detailing created with the instance. requestRegister stores its argument
 * first, so the retry action bound into that Detailing resends the most recent info. Every call
 * returns the same holder, so observers attach once.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.RegisterInfo
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Wraps the register call.
 */
class RegisterRequest {
    // 请求参数
    private var registerInfo: RegisterInfo? = null

    private val registerLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()

    /**
     * Passes retry as a bound reference; calling it before any requestRegister has stored info
     * sends nothing.
     */
    var detailing: Detailing<Result> = Detailing(registerLiveData, networkState, this::retry)

    @SuppressLint("CheckResult")
    fun requestRegister(registerInfo: RegisterInfo): Detailing<Result> {
        this.registerInfo = registerInfo
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .register(registerInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // LOADED is posted ahead of the result, so its observers run before the new Result
                // is delivered.
                networkState.postValue(NetworkState.LOADED)
                registerLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        return detailing
    }

    private fun retry() {
        registerInfo?.let {
            requestRegister(it)
        }
    }
}
