/*
 * Loads a merchant's coupon goods page by page through GoodsService and works out the next page
 * from how many items have arrived. requestGoods records the status filter and posts LOADING along
 * with a refresh or load-more state. On success it posts only the newly received page, so the
 * LiveData holds the latest page and not the accumulated list. In the Listing, refresh resets to
 * page 1, loadMore reuses the stored page and filter, and retry reloads from page 1 with a page
 * size large enough to cover everything loaded so far.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.GoodsService
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.ceil

class CouponGoodsRemote {
    private var pageNo: Int =1
    private var pageSize = DEFAULT_SIZE
    /**
     * Counts the items received since the last first-page response; it drives both pageNo and
     * retry's page size.
     */
    private var dataSize: Int =0
    private var status: Int? =null

    private val goodsList = MutableLiveData<List<CouponGoods>>()
    private val networkState = MutableLiveData<NetworkState>()
    private val refreshState = MutableLiveData<Status>()

    companion object {
        private const val DEFAULT_SIZE = 10
    }

    var listing: Listing<CouponGoods> = Listing(
        goodsList,
        networkState,
        refreshState,
        refresh = {
            pageNo=1
            requestGoods(status)
        },
        loadMore = {
            requestGoods(status)
        }, retry = {
            pageNo=1
            // reload everything loaded so far in a single page
            pageSize = ceil(dataSize/ DEFAULT_SIZE.toDouble()).toInt()* DEFAULT_SIZE
            requestGoods(status)
        }
    )


    @SuppressLint("CheckResult")
    fun requestGoods(status: Int? =null): Listing<CouponGoods> {
        this.status=status
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(if (pageNo==1) Status.REFRESH else Status.LOAD_MORE)

        val service = RetrofitManager.getRetrofit().create(GoodsService::class.java)
        val merchantId = CacheDoubleUtils.getInstance()
            .getParcelable(
                "user_info",
                LoginResult.CREATOR
            )?.store?.merchantId

        service.getHomeGoodsList(merchantId?:0,pageNo, pageSize,status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A first-page response counts as success even when it is empty. On later pages a
                // null body is treated as non-empty, so it yields LOAD_MORE_SUCCESS.
                if(pageNo==1) refreshState.postValue(Status.REFRESH_SUCCESS) else {
                    val isEmpty=it?.isEmpty()?:false
                    refreshState.postValue(if (isEmpty)Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                }
                networkState.postValue(NetworkState.LOADED)
                goodsList.postValue(it)

                if (pageNo==1) dataSize=0
                dataSize += (it?.size?:0)
                // Example: after pages of 10 and then 5 items, dataSize is 15, so the next page is
                // ceil(1.5)+1 = 3. A retry would then fetch page 1 with size 20, and the page size
                // goes back to the default only once that retry succeeds.
                pageNo =ceil(dataSize/ DEFAULT_SIZE.toDouble()).toInt()+1
                pageSize= DEFAULT_SIZE

            }, {
                // Failure keeps pageNo, so load more asks for the same page again.
                if(pageNo==1) refreshState.postValue(Status.REFRESH_FAILED) else
                    refreshState.postValue(Status.LOAD_MORE_FAILED)

                networkState.postValue(NetworkState.error(it))
            })

        return listing
    }
}
