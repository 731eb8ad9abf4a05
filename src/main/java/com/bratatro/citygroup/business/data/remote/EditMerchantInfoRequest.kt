/*
 * Sends edited Merchant shop details to MerchantService.editShopInfo and publishes the server's
 * Result and a NetworkState through one shared Detailing. requestEditMerchant stores the merchant
 * for reload, then posts LOADING. The subscriber posts LOADED and the Result on success, or an
 * error state on failure.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditMerchantInfoRequest {
    private var merchant: Merchant? = null
    private val merchantLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * Until requestEditMerchant has run once, merchant is null and this reload lambda does
     * nothing; after that it resends the most recent merchant.
     */
    var detailing: Detailing<Result> = Detailing(merchantLiveData, networkState, reload = {
        merchant?.let { requestEditMerchant(it) }
    })

    /**
     * The Disposable returned by subscribe is not kept, and CheckResult is suppressed so lint does
     * not flag that.
     */
    @SuppressLint("CheckResult")
    fun requestEditMerchant(merchant: Merchant): Detailing<Result> {
        this.merchant = merchant
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(MerchantService::class.java)
                .editShopInfo(merchant)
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
