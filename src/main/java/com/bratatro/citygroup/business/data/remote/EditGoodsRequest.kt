/*
 * Sends edited CouponGoods to GoodsService.editGoods and reports the outcome through a Detailing
 * that pairs a Result LiveData with a NetworkState LiveData. requestEdit remembers the goods so
 * the reload lambda can resend them, then posts LOADING. On success it posts LOADED and the
 * Result; on failure it posts an error state.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.GoodsService
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditGoodsRequest {
    private var detail: CouponGoods? = null
    private val resultLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * Reload resends the goods from the most recent requestEdit call; before the first call detail
     * is null and reload does nothing.
     */
    var detailing: Detailing<Result> = Detailing(resultLiveData, networkState, reload = {
        detail?.let { requestEdit(it) }
    })

    @SuppressLint("CheckResult")
    fun requestEdit(detail: CouponGoods): Detailing<Result> {
        this.detail = detail
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(GoodsService::class.java)
                .editGoods(detail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // LOADED is posted before the Result, so a state observer can see success
                    // before the data observer gets the Result.
                    networkState.postValue(NetworkState.LOADED)
                    resultLiveData.postValue(it)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
