/*
 * Fetches the merchant's income list and publishes today's entry through LiveData. The constructor
 * wraps the income and network-state LiveData in a Detailing along with a block that re-runs the
 * request. requestIncomeData posts LOADING and calls the finance service on the io scheduler. On a
 * response it posts LOADED and then either the day's data or an error state.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.FinanceService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.finance.IncomeData
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.request.converter.CodeErrorException
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.TimeUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ToadyIncomeRemote{

    /**
     * Built once in init and returned unchanged by every requestIncomeData call, so anything
     * observing it keeps receiving later results.
     */
    var listing: Detailing<IncomeData>
    private val income = MutableLiveData<IncomeData>()
    private val networkState = MutableLiveData<NetworkState>()

    init {
        // Whenever Detailing runs this block it calls requestIncomeData again. No saved state is
        // needed because the merchant id is read from the cache on each call.
        listing = Detailing(income, networkState){
            requestIncomeData()
        }
    }

    @SuppressLint("CheckResult")
    fun requestIncomeData():Detailing<IncomeData>{
        networkState.postValue(NetworkState.LOADING)
        val service = RetrofitManager.retrofit.create(FinanceService::class.java)
        // Reads the cached login result stored under user_info. If it or its store is missing,
        // merchantId becomes 0 and the request is still sent.
        val loginResult = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        val merchantId = loginResult?.store?.merchantId ?: 0
        service.getIncomeList(merchantId, null, 1, 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    networkState.postValue(NetworkState.LOADED)
                    // A null or empty list and a list whose first entry is not today both end in
                    // the same FUTILITY_DATA_ERROR state, posted after LOADED.
                    if (it != null && it.isNotEmpty()){
                        // Only the first list element is checked, and any later entries are
                        // ignored.
                        val data = it.get(0)
                        // only the entry for the current day counts as today's income
                        if (TimeUtils.millis2String(System.currentTimeMillis(),"MM-dd") == data.dayTime ){
                            income.postValue(data)
                        }else{
                            networkState.postValue(NetworkState.error(CodeErrorException(Result.FUTILITY_DATA_ERROR)))
                        }
                    }else{
                        networkState.postValue(NetworkState.error(CodeErrorException(Result.FUTILITY_DATA_ERROR)))
                    }
                },Consumer {
                    // Network or conversion failures land here, and LOADED is never posted for
                    // that call.
                    networkState.postValue(NetworkState.error(it))
                })

        return listing
    }
}
