/*
 * Toggles a goods item's status on the server, then applies the same toggle to the local
 * CouponGoods object. changeGoodsStatus saves the goods and its list position so the lambda in
 * listing can repeat the call. On success it posts the position, not the new status, so a list
 * observer can refresh just that row.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.GoodsService
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangeGoodsStatusRequest {
    private var goods: CouponGoods? = null
    private var position:Int=0
    private val changeStatus = MutableLiveData<Int>()
    private val networkState = MutableLiveData<NetworkState>()

    var listing = Detailing(changeStatus, networkState,{
        changeGoodsStatus(goods!!,position)
    })

    @SuppressLint("CheckResult")
    fun changeGoodsStatus(goods: CouponGoods,position: Int): Detailing<Int> {
        this.goods = goods
        this.position=position
        networkState.postValue(NetworkState.LOADING)
        val service = RetrofitManager.getRetrofit().create(GoodsService::class.java)
        val params: HashMap<String, String> = HashMap()
        // The merchant id comes from the cached login result; if no user is cached or it has no
        // store, the request sends an empty string.
        val merchantId = CacheDoubleUtils.getInstance()
            .getParcelable(
                "user_info",
                LoginResult.CREATOR
            )?.store?.merchantId

         with(params) {
             put("merchantId", merchantId?.toString()?:"")
             put("goodsId", goods.goodsId.toString())
             // Any status other than 1 is sent as 1: for example, 2 requests 1 and 1 requests 0.
             put("status",if (goods.status==1) "0" else "1" )
         }

        service
            .changeGoodsStatus(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local flip uses the same rule as the request and runs only on success, so a
                // failed call leaves goods.status unchanged.
                goods.status=if (goods.status==1)0 else 1
                networkState.postValue(NetworkState.LOADED)
                changeStatus.postValue(position)
            }, {
                networkState.postValue(NetworkState.error(it))
            })

        return listing
    }
}
