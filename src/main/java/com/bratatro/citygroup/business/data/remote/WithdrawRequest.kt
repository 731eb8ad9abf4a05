/*
 * Submits a withdrawal request and exposes the server's Result and the network state through
 * LiveData. requestWithdraw stores its WithdrawReq, posts LOADING and calls the finance service on
 * the io scheduler. Success posts the Result and then LOADED, while failure posts an error state.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.FinanceService
import com.bratatro.citygroup.business.data.model.finance.WithdrawReq
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WithdrawRequest{

    private var params:WithdrawReq? = null

    private val withdraw = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * Private, so callers reach it only through the value requestWithdraw returns.
     */
    private var detailing: Detailing<Result>

    init {
        detailing = Detailing(withdraw, networkState){
            // Params is null until the first requestWithdraw call, so the block does nothing
            // before then.
            params?.apply {
                requestWithdraw(this)
            }
        }
    }


    @SuppressLint("CheckResult")
    fun requestWithdraw(params: WithdrawReq):Detailing<Result>{
        this.params = params
        networkState.postValue(NetworkState.LOADING)
        val service = RetrofitManager.retrofit.create(FinanceService::class.java)
        service.requestWithdraw(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The Result is posted before LOADED, the reverse of the other requests here.
                    // Observers may therefore see the data while the state still reads LOADING.
                    withdraw.postValue(it)
                    networkState.postValue(NetworkState.LOADED)
                }, Consumer {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
