/*
 * Fetches the menu labels from MerchantService.getLabels and publishes them with a NetworkState.
 * It also stores them in the in-memory cache under the key label_info. Unlike the other requests,
 * it builds a fresh Detailing on each requestLabel call, but every one wraps the same two LiveData
 * fields.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.MenuType
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheMemoryUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetLabelRequest {
    private val labelLiveData = MutableLiveData<List<MenuType>>()
    private val networkState = MutableLiveData<NetworkState>()


    @SuppressLint("CheckResult")
    fun requestLabel(): Detailing<List<MenuType>> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(MerchantService::class.java)
                .getLabels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    networkState.postValue(NetworkState.LOADED)
                    labelLiveData.postValue(it)
                    // The cache entry is replaced on each successful fetch; a failure leaves any
                    // earlier entry in place.
                    CacheMemoryUtils.getInstance().put("label_info", it)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        // Reload calls requestLabel again and drops the Detailing it returns; observers of the
        // shared LiveData still receive the new labels.
        return Detailing(labelLiveData, networkState, reload = {
            requestLabel()
        })
    }

}
