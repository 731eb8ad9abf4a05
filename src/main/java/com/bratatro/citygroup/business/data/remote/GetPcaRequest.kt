/*
 * Fetches the province list from MerchantService.getPcas and publishes it with a NetworkState
 * through the public detailing. Because the request takes no arguments, its reload lambda just
 * calls requestPca again. Each call posts LOADING, then LOADED and the provinces on success, or an
 * error state on failure.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.Province
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 获取地址信息
 */
class GetPcaRequest {
    private val provinceLiveData = MutableLiveData<List<Province>>()
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * The same Detailing is returned from every requestPca call, so callers share one pair of
     * LiveData objects.
     */
    var detailing: Detailing<List<Province>> = Detailing(provinceLiveData, networkState, reload = {
        requestPca()
    })

    @SuppressLint("CheckResult")
    fun requestPca(): Detailing<List<Province>> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(MerchantService::class.java)
                .getPcas()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // LOADED goes out before the provinces, so a state observer can react before
                    // the list observer does.
                    networkState.postValue(NetworkState.LOADED)
                    provinceLiveData.postValue(it)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
