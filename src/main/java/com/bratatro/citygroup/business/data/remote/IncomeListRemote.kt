/*
 * Fetches a merchant's income rows one page at a time for one month and flattens them into
 * IncomeMultiple items, where a MONTH header goes before each run of rows that share a month and
 * every row is wrapped as DAY. requestIncomeData stores the month, posts the loading states, calls
 * FinanceService off the main thread and builds the flattened list on the main thread. The
 * Listing's refresh, retry and load-more lambdas adjust the shared pageNo and re-request the
 * stored month. Headers carry over between pages, because grouping starts from the month of the
 * last item already posted.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.FinanceService
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import com.github.carecluse.superutil.CacheDoubleUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 收入明细表
 */
class IncomeListRemote {

    // 存储列表数据的LiveData
    private val incomeList: MutableLiveData<List<IncomeMultiple>> = MutableLiveData()
    // 网络状态  加载中  加载错误
    private val networkState = MutableLiveData<NetworkState>()
    /**
     * Holds REFRESH-type statuses while pageNo is 1 and LOAD_MORE-type statuses otherwise.
     */
    private val refreshState = MutableLiveData<Status>()

    /**
     * The month is kept so that refresh, retry and load more repeat the same query.
     */
    private var requestMonth: String? = null // 请求月份
    private var pageNo = 1

    var listing: Listing<IncomeMultiple> = Listing(
            incomeList,
            networkState,
            refreshState,
            // 刷新
            {
                // Refresh restarts paging from page 1.
                pageNo = 1
                requestIncomeData(requestMonth)
            },
            // 重试
            {
                // Retry steps back one page but never below 1.
                if (pageNo > 1) {
                    pageNo--
                }
                requestIncomeData(requestMonth)
            },
            // 加载更多
            {
                requestIncomeData(requestMonth)
            }
    )

    @SuppressLint("CheckResult")
    fun requestIncomeData(month: String?): Listing<IncomeMultiple> {
        requestMonth = month
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(if (pageNo == 1) Status.REFRESH else Status.LOAD_MORE)

        val financeService = RetrofitManager.retrofit.create(FinanceService::class.java)
        val user = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        // With no cached user or store, merchant id 0 is sent.
        val merchantId = user?.store?.merchantId ?: 0

        // The page size is 30.
        financeService.getIncomeList(merchantId, requestMonth, pageNo, 30)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        // If a later page is empty, LOAD_MORE_END is posted. Otherwise
                        // LOAD_MORE_SUCCESS is posted.
                        refreshState.postValue(if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                    }
                    networkState.postValue(NetworkState.LOADED)


                    if (!it.isNullOrEmpty()) {
                        // 接着上一页最后一项的月份分组
                        var curMonth : String? = null
                        // On later pages, grouping continues from the month of the last posted
                        // item, so a month split across two pages gets no second header.
                        if (pageNo != 1) {
                            curMonth = incomeList.value?.lastOrNull()?.itemInfo?.month
                        }

                        val multipleList = mutableListOf<IncomeMultiple>()
                        for (incomeData in it) {
                            // Example: on page 1, curMonth starts as null, so rows with months A,
                            // A, B become MONTH A, DAY A, DAY A, MONTH B, DAY B.
                            if (curMonth != incomeData.month) {
                                multipleList.add(IncomeMultiple(IncomeMultiple.MONTH, incomeData))
                                curMonth = incomeData.month
                            }
                            multipleList.add(IncomeMultiple(IncomeMultiple.DAY, incomeData))
                        }

                        // Only this page's flattened items are posted, and pageNo then moves to
                        // the next page.
                        incomeList.postValue(multipleList)
                        pageNo ++
                    } else {
                        // An empty or null reply posts a new empty list rather than null and
                        // leaves pageNo unchanged.
                        incomeList.postValue(ArrayList(1))
                    }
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
