/*
 * Exposes a paged goods list and goods status changes to the UI as LiveData. Each repository call
 * returns a holder of streams, and posting it into a private MutableLiveData makes switchMap
 * re-point the public streams at the newest holder. refresh and loadMore act only after
 * requestData's Listing has arrived.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.repository.CouponGoodsRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status

class
ManagerGoodsViewModel(private val repository: CouponGoodsRepository, application: Application) : AndroidViewModel(application) {

    private val result = MutableLiveData<Listing<CouponGoods>>()
    // Observers stay attached to posts, while switchMap drops the previous Listing's source
    // whenever a new one is posted.
    val posts: LiveData<List<CouponGoods>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    private val changeGoodsResult = MutableLiveData<Detailing<Int>>()
    val changeResult: LiveData<Int> = Transformations.switchMap(changeGoodsResult) { it.data }
    val changeNetworkState: LiveData<NetworkState> = Transformations.switchMap(changeGoodsResult) { it.networkState }

    fun requestData() {
        result.postValue(repository.requestGoodsList())
    }

    fun refresh() {
        // postValue delivers later on the main thread, so calling refresh right after requestData
        // can find null and do nothing.
        result.value?.refresh?.invoke()
    }

    fun loadMore() {
        result.value?.loadMore?.invoke()
    }

    fun changeGoodsStatus(goods: CouponGoods, position: Int) {
        // Each call replaces the Detailing, so changeResult and changeNetworkState follow only the
        // latest status change.
        changeGoodsResult.postValue(repository.changeGoodsStatus(goods, position))
    }

}
