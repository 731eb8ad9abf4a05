/*
 * Fetches a merchant's withdrawal records one page at a time for a begin/end time range and
 * publishes the results through three LiveData holders bundled in a Listing. getWithdawList stores
 * the range, marks loading, calls FinanceService on the IO scheduler and handles the reply on the
 * main thread, where it posts the refresh phase, the network state and the page's records. The
 * Listing's refresh, retry and load-more lambdas reuse the stored range and adjust the shared
 * pageNo before calling back into getWithdawList. pageNo starts at 1 and advances only when a page
 * comes back non-empty.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.FinanceService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.finance.WithdrawRecord
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetWithdrawListRequest {
    // 存储列表数据的LiveData
    private val recordList: MutableLiveData<List<WithdrawRecord>> = MutableLiveData()
    // 网络状态  加载中  加载错误
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * The pair of statuses posted here, REFRESH or LOAD_MORE, depends on whether pageNo is 1 when
     * a request starts or finishes.
     */
    private val refreshState = MutableLiveData<Status>()

    private var beginTime: String? = null // 开始时间
    private var endTime: String? = null // 结束时间
    /**
     * 1-based number of the page the next request asks for.
     */
    private var pageNo = 1

    var listing: Listing<WithdrawRecord> = Listing(
            recordList,
            networkState,
            refreshState,
            // 刷新
            {
                // Refresh restarts from the first page with the last range used.
                pageNo = 1
                getWithdawList(beginTime, endTime)
            },
            // 重试
            {
                // Retry steps back one page but never below 1.
                if (pageNo > 1) {
                    pageNo--
                }
                getWithdawList(beginTime, endTime)
            },
            // 加载更多
            {
                // After a non-empty response, pageNo already points at the next unread page.
                getWithdawList(beginTime, endTime)
            }
    )

    @SuppressLint("CheckResult")
    fun getWithdawList(beginTime: String?, endTime: String?): Listing<WithdrawRecord> {
        // The range is stored so that the Listing lambdas can repeat the same query.
        this.beginTime = beginTime
        this.endTime = endTime
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(if (pageNo == 1) Status.REFRESH else Status.LOAD_MORE)

        val financeService = RetrofitManager.retrofit.create(FinanceService::class.java)
        val user = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        // With no cached user or store, merchant id 0 is sent.
        val merchantId = user?.store?.merchantId ?: 0

        financeService.getWithdrawList(merchantId, beginTime, endTime, pageNo, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // On a later page, an empty list ends paging. For example, if page 3
                        // returns [], LOAD_MORE_END is posted. A null or non-empty list posts
                        // LOAD_MORE_SUCCESS.
                        refreshState.postValue(if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                    }
                    networkState.postValue(NetworkState.LOADED)
                    if (!it.isNullOrEmpty()) {
                        // Only a non-empty page advances pageNo, so an empty reply leaves the next
                        // request on the same page.
                        pageNo ++
                    }
                    // This posts only this response's items, and earlier pages are not merged
                    // here.
                    recordList.postValue(it)
                }, {
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_FAILED)
                    } else {
                        refreshState.postValue(Status.LOAD_MORE_FAILED)
                    }
                    networkState.postValue(NetworkState.error(it))
                })
        return listing
    }
}
