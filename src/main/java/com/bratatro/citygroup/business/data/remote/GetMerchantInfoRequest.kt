/*
 * Loads a Merchant by id from MerchantService.getShopInfo and exposes it with a NetworkState
 * through the public detailing. requestMerchantInfo records the id and posts LOADING. On success
 * it posts LOADED followed by the merchant; on failure it posts an error state built from the
 * throwable.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetMerchantInfoRequest {

    /**
     * Nullable so reload can tell that no request has been made yet; until then the reload lambda
     * does nothing.
     */
    private var merchantId: Int? = null
    private val merchantLiveData = MutableLiveData<Merchant>()
    private val networkState = MutableLiveData<NetworkState>()
    var detailing: Detailing<Merchant> = Detailing(merchantLiveData, networkState, reload = {
        merchantId?.let { requestMerchantInfo(it) }
    })

    @SuppressLint("CheckResult")
    fun requestMerchantInfo(merchantId: Int): Detailing<Merchant> {
        this.merchantId = merchantId
        networkState.postValue(NetworkState.LOADING)
        // A new service proxy is created from RetrofitManager.retrofit on every call.
        RetrofitManager.retrofit.create(MerchantService::class.java)
                .getShopInfo(merchantId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    networkState.postValue(NetworkState.LOADED)
                    merchantLiveData.postValue(it)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
