/*
 * Sends a password change request and exposes its Result in LiveData alongside a network state.
 * requestUpdatePwd stores its parameters, posts LOADING and calls the merchant service on the io
 * scheduler. Success posts LOADED and then the Result, while failure posts an error state.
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
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UpdatePwdRequest{

    /**
     * Holds the map from the last requestUpdatePwd call so the Detailing block can resend it. It
     * is null until the first call.
     */
    private var paramsMap :Map<String,String>? = null

    private val resultLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()
    var detailing: Detailing<Result>

    init {
        detailing = Detailing(resultLiveData, networkState){
            // Before any request has been made the map is null, so the block does nothing.
            paramsMap?.apply {
                requestUpdatePwd(this)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestUpdatePwd(paramsMap: Map<String, String>):Detailing<Result>{
        this.paramsMap = paramsMap
        networkState.postValue(NetworkState.LOADING)
        val service = RetrofitManager.retrofit.create(MerchantService::class.java)
        service.updatePwd(paramsMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    networkState.postValue(NetworkState.LOADED)
                    // The Result is posted as received, and its contents are not inspected here.
                    resultLiveData.postValue(it)
                }, Consumer {
                    networkState.postValue(NetworkState.error(it)) })
        return detailing
    }

}
