/*
 * Marks a coupon order as used by sending its order number to OrderService for the logged-in
 * merchant. The returned order goes into the result LiveData and progress into networkState. Both
 * are fields, so every Detailing that confirmUseOrder returns shares them, and each one's lambda
 * resends its own order number.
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

class ConfirmUseCodeRequest {
    private val result = MutableLiveData<CouponOrder>()
    private val networkState = MutableLiveData<NetworkState>()

    @SuppressLint("CheckResult")
    fun confirmUseOrder(
        orderNo: String
    ): Detailing<CouponOrder> {
        networkState.postValue(NetworkState.LOADING)
        // The order number travels in a parameter map, while the merchant id is passed to
        // confirmUsedOrder as a separate argument.
        val params = HashMap<String, String>().apply {
            put("orderNo", orderNo)
        }
        val service = RetrofitManager.getRetrofit().create(OrderService::class.java)
        val merchantId = CacheDoubleUtils.getInstance()
            .getParcelable(
                "user_info",
                LoginResult.CREATOR
            )?.store?.merchantId


        // A missing cached login or store gives merchant id 0.
        service.confirmUsedOrder(merchantId ?: 0, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                result.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })

        return Detailing(
            result,
            networkState
        ) {
            confirmUseOrder(orderNo)
        }

    }
}
