/*
 * Fetches a Balance for a user id from FinanceService.getBalance. It returns a Detailing holding
 * the balance LiveData, the NetworkState LiveData and a reload lambda. getBalance saves the id
 * before calling, so reload repeats the same query. The subscriber posts the balance and then
 * LOADED, or an error state.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.FinanceService
import com.bratatro.citygroup.business.data.model.finance.Balance
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *
 * 查询用户余额
 *
 */
class GetBalanceRequest {
    /**
     * Defaults to 0, so a reload before any getBalance call queries user id 0.
     */
    private var userId: Int = 0
    private val balane = MutableLiveData<Balance>()
    private val networkState = MutableLiveData<NetworkState>()

    private var detailing: Detailing<Balance> = Detailing(balane, networkState, reload = {
        getBalance(userId)
    })

    @SuppressLint("CheckResult")
    fun getBalance(userId: Int): Detailing<Balance> {
        this.userId = userId
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(FinanceService::class.java)
                .getBalance(this.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    balane.postValue(it)
                    networkState.postValue(NetworkState.LOADED)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
