/*
 * Looks up a coupon order by its code for the logged-in merchant through OrderService. Each call
 * posts LOADING, then either LOADED with the order or an error, into LiveData fields that all
 * calls share. It returns a fresh Detailing over those same fields, and that Detailing's lambda
 * repeats the search with the same code.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.OrderService
import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CheckCodeRemote {
    private val couponTicket = MutableLiveData<CouponOrder>()
    private val networkState = MutableLiveData<NetworkState>()

    @SuppressLint("CheckResult")
    fun searchGoods(code: String): Detailing<CouponOrder> {
        networkState.postValue(NetworkState.LOADING)

        val service = RetrofitManager.getRetrofit().create(OrderService::class.java)
        // Without a cached login result or store, merchant id 0 is sent.
        val merchantId = CacheDoubleUtils.getInstance()
            .getParcelable(
                "user_info",
                LoginResult.CREATOR
            )?.store?.merchantId



        service.getCouponOrder(merchantId ?: 0,code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                couponTicket.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })

        // Because the LiveData fields are shared, Detailing objects returned earlier also receive
        // the results of later searches.
        return Detailing(
            couponTicket,
            networkState

        ) {
            searchGoods(code)
        }
    }

}
