/*
 * Loads one CouponGoods by id from GoodsService.getGoodsDetail and returns the public listing
 * Detailing. That Detailing wraps the goodsDetail LiveData, the NetworkState LiveData and a reload
 * lambda. getGoodsDetail stores the id and posts LOADING. On success it posts the goods and then
 * LOADED; a failure posts an error state.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.GoodsService
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetGoodsDetailRequest {
    /**
     * Starts at 0, so a reload before the first getGoodsDetail call asks for goods id 0.
     */
    private var goodsId: Int = 0
    private val goodsDetail = MutableLiveData<CouponGoods>()
    private val networkState = MutableLiveData<NetworkState>()

    /**
     * listing is a var, and the success path posts through listing.data. Assigning a new Detailing
     * here sends later results to its data, while network state still goes to the networkState
     * field.
     */
    var listing: Detailing<CouponGoods> = Detailing(goodsDetail, networkState, reload = {
        getGoodsDetail(goodsId)
    })

    @SuppressLint("CheckResult")
    fun getGoodsDetail(goodsId: Int): Detailing<CouponGoods> {
        this.goodsId = goodsId
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit.create(GoodsService::class.java)
                .getGoodsDetail(goodsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Posts through listing.data, which holds the goodsDetail LiveData passed into the
                    // Detailing.
                    listing.data.postValue(it)
                    networkState.postValue(NetworkState.LOADED)
                }, {
                    networkState.postValue(NetworkState.error(it))
                })
        return listing
    }
}
