/*
 * Exposes, for one goods id, a paged order list and that goods item's detail to the UI. Each
 * request posts a new repository result holder into a private LiveData. Transformations.switchMap
 * then points the public result, network-state and refresh-state streams at that holder's own
 * LiveData. These streams emit nothing until requestList or requestGoodsDetail has run, and
 * refresh and loadMore act on the latest holder.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.Order
import com.bratatro.citygroup.business.repository.CouponGoodsRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.OrderRepository
import com.bratatro.citygroup.business.repository.Status

class OrderStatisticsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = OrderRepository.getInstance()

    private val goodsRepository = CouponGoodsRepository()

    private val orderListLiveData = MutableLiveData<Listing<Order>>()

    /**
     * switchMap stops observing the previous Listing's pagedList once a new Listing arrives, so
     * observers only see pages from the latest request.
     */
    val result: LiveData<List<Order>> = Transformations.switchMap(orderListLiveData) {
        it.pagedList
    }

    val networkState: LiveData<NetworkState> = Transformations.switchMap(orderListLiveData) {
        it.networkState
    }

    val refreshState: LiveData<Status> = Transformations.switchMap(orderListLiveData) {
        it.refreshState
    }

    private val goodsDetailRequest = MutableLiveData<Detailing<CouponGoods>>()

    val goods: LiveData<CouponGoods> = Transformations.switchMap(goodsDetailRequest) {
        it.data
    }

    val getGoodsNetworkState: LiveData<NetworkState> = Transformations.switchMap(goodsDetailRequest) {
        it.networkState
    }

    fun requestList(goodsId: Int) {
        // postValue hands the value to the main thread later, so refresh or loadMore called
        // straight after may still act on the previous Listing or on none.
        orderListLiveData.postValue(repository.getOrderStatisticsList(goodsId))
    }

    fun requestGoodsDetail(goodsId: Int) {
        goodsDetailRequest.postValue(goodsRepository.getGoodsDetail(goodsId))
    }

    fun refresh() {
        // Before any request both values are null and these calls do nothing; otherwise one
        // refresh reloads the order list and retries the goods detail together.
        orderListLiveData.value?.refresh?.invoke()
        goodsDetailRequest.value?.retry?.invoke()
    }

    fun loadMore() {
        orderListLiveData.value?.loadMore?.invoke()
    }

}
