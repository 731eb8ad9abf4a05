/*
 * Loads an Agreement from CommonService.getAgreement and exposes it with a NetworkState through a
 * private Detailing, which getAgreement returns. Each call stores the type and posts LOADING. It
 * then posts the agreement followed by LOADED, or an error state if the call fails.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.CommonService
import com.bratatro.citygroup.business.data.model.Agreement
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Fetches an agreement by its type, which is kept for reload.
 */
class GetAgreementRequest {
    /**
     * Starts at 0, so a reload before the first getAgreement call requests type 0.
     */
    private var type: Int = 0
    private val agreement = MutableLiveData<Agreement>()
    private val networkState = MutableLiveData<NetworkState>()

    private var detailing: Detailing<Agreement> = Detailing(agreement, networkState, reload = {
        getAgreement(type)
    })

    @SuppressLint("CheckResult")
    fun getAgreement(type: Int): Detailing<Agreement> {
        this.type = type
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(CommonService::class.java)
                .getAgreement(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Data is posted before LOADED here, the reverse of the edit requests, so
                    // observers get the agreement before the state changes.
                    agreement.postValue(it)
                    networkState.postValue(NetworkState.LOADED)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
