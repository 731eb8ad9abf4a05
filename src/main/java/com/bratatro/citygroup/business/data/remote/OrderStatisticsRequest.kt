/*
 * Loads order statistics for one goods id page by page, ten rows at a time, using a page counter
 * kept in the instance. Each requestList call posts LOADING plus a REFRESH or LOAD_MORE state. On
 * success it advances the page only when rows came back. It returns a Listing over the same three
 * LiveData, with refresh, load-more and retry actions bound to that goods id.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.OrderService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.Order
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderStatisticsRequest {
    /**
     * Next page to fetch; it starts at 1, and page 1 is treated as a refresh rather than a
     * load-more.
     */
    private var pageNo = 1

    private val orderList = MutableLiveData<List<Order>>()
    private val networkState = MutableLiveData<NetworkState>()
    private val refreshState = MutableLiveData<Status>()

    @SuppressLint("CheckResult")
    fun requestList(goodsId: Int): Listing<Order> {
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(if (pageNo == 1) Status.REFRESH else Status.LOAD_MORE)
        RetrofitManager.retrofit
            .create(OrderService::class.java)
            .getOrderStatistics(
                (CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)?.store?.merchantId
                    ?: 0),
                goodsId,
                pageNo,
                10
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Example: a first call with pageNo 1 that returns ten orders posts
                // REFRESH_SUCCESS and moves pageNo to 2; a following load-more that returns an
                // empty list posts LOAD_MORE_END and leaves pageNo at 2.
                if (pageNo == 1) {
                    refreshState.postValue(Status.REFRESH_SUCCESS)
                } else {
                    refreshState.postValue(if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                }
                networkState.postValue(NetworkState.LOADED)
                if (!it.isNullOrEmpty()) {
                    pageNo++
                }
                orderList.postValue(it)
            }, {
                if (pageNo == 1) {
                    refreshState.postValue(Status.REFRESH_FAILED)
                } else {
                    refreshState.postValue(Status.LOAD_MORE_FAILED)
                }
                networkState.postValue(NetworkState.error(it))
            })
        val refresh: () -> Unit = {
            pageNo = 1
            requestList(goodsId)
        }
        val loadMore: () -> Unit = {
            requestList(goodsId)
        }
        // Steps pageNo back by one, never below 1, before requesting again.
        val retry: () -> Unit = {
            if (pageNo > 1) {
                pageNo--
            }
            requestList(goodsId)
        }
        return Listing(orderList, networkState, refreshState, refresh, retry, loadMore)
    }
}
