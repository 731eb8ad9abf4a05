/*
 * Sends a new coupon goods item to the server through GoodsService and reports the outcome in two
 * LiveData fields: network state and the server Result. requestAdd stores the goods before
 * sending, so the retry lambda in detailing can resend the same item. Every call returns that same
 * Detailing instance, so observers attached once also see later attempts.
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

class AddGoodsRequest {
    private var goods: CouponGoods? = null
    private val resultLiveData = MutableLiveData<Result>()
    private val networkState = MutableLiveData<NetworkState>()

    /**
     * The retry lambda resends the last goods passed to requestAdd; before any call it does
     * nothing, since goods is null.
     */
    var detailing = Detailing(resultLiveData,networkState,{
        goods?.apply {
            requestAdd(this)
        }
    })

    @SuppressLint("CheckResult")
    fun requestAdd(goods: CouponGoods): Detailing<Result> {
        this.goods=goods
        // LOADING is posted before the request starts, so observers see it ahead of either LOADED
        // or the error.
        networkState.postValue(NetworkState.LOADING)

        RetrofitManager.getRetrofit().create(GoodsService::class.java)
            .addNewGoods(goods)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                resultLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        return detailing
    }
}
