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
 * Income details for a start/end range, turned into a flat list of day headers (type 1) and rows
 * (type 2) for a multi-type list.
 */
class IncomeDetailListRequest {
    // 存储列表数据的LiveData
    private val incomeList: MutableLiveData<List<IncomeMultiple>> = MutableLiveData()
    // 网络状态  加载中  加载错误
    private val networkState = MutableLiveData<NetworkState>()
    private val refreshState = MutableLiveData<Status>()

    private var startTime: String? = null // 开始时间
    private var endTime: String? = null // 结束时间
    /**
     * The next page to request. It goes up only after a non-empty page, so a failed or empty page
     * keeps the same number.
     */
    private var pageNo = 1

    var listing: Listing<IncomeMultiple> = Listing(
            incomeList,
            networkState,
            refreshState,
            // 刷新
            {
                pageNo = 1
                requestIncomeData(startTime, endTime)
            },
            // 重试
            {
                if (pageNo > 1) {
                    pageNo--
                }
                requestIncomeData(startTime, endTime)
            },
            // 加载更多
            {
                requestIncomeData(startTime, endTime)
            }
    )

    @SuppressLint("CheckResult")
    fun requestIncomeData(beginTime: String?, endTime: String?): Listing<IncomeMultiple> {
        this.startTime = beginTime
        this.endTime = endTime
        networkState.postValue(NetworkState.LOADING)
        refreshState.postValue(if (pageNo == 1) Status.REFRESH else Status.LOAD_MORE)

        val financeService = RetrofitManager.retrofit.create(FinanceService::class.java)
        val user = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        // With no cached user or store, merchant id 0 is sent.
        val merchantId = user?.store?.merchantId ?: 0

        financeService.getIncomeDetailList(merchantId, startTime, endTime, pageNo, 30)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (pageNo == 1) {
                        refreshState.postValue(Status.REFRESH_SUCCESS)
                    } else {
                        refreshState.postValue(if (it != null && it.isEmpty()) Status.LOAD_MORE_END else Status.LOAD_MORE_SUCCESS)
                    }
                    networkState.postValue(NetworkState.LOADED)


                    if (!it.isNullOrEmpty()) {
                        // 接着上一页最后一项的日期分组
                        var curDay : String? = null
                        if (pageNo != 1) {
                            // The day of the last posted item carries over, so a day that
                            // spans two pages gets no second header. For example, if page 1 ends
                            // in day A and page 2 begins with A then B, page 2 becomes row A,
                            // header B, row B.
                            curDay = incomeList.value?.lastOrNull()?.itemInfo?.dayTime
                        }

                        val multipleList = mutableListOf<IncomeMultiple>()
                        for (incomeData in it) {
                            if (curDay != incomeData.dayTime) {
                                // A header goes in whenever the day changes. On page 1, curDay
                                // starts as null, so the first item always gets a header, unless
                                // its day is also null.
                                multipleList.add(IncomeMultiple(1, incomeData))
                                curDay = incomeData.dayTime
                            }
                            multipleList.add(IncomeMultiple(2, incomeData))
                        }

                        incomeList.postValue(multipleList)
                        pageNo ++
                    } else {
                        // An empty list is still posted, so observers get an update with no rows.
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
