/*
 * Serves a paged list of income details for a begin/end time range. refreshData posts a new
 * Listing from the repository, and posts, networkState and refreshState switch to that Listing's
 * streams. refresh and requestLoadMore call the current Listing's callbacks and do nothing until
 * one exists.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status

class IncomeDetailListViewModel(
    private val repository: FinanceRepository,
    application: Application
) : AndroidViewModel(application) {
    private val result: MutableLiveData<Listing<IncomeMultiple>> = MutableLiveData()

    val posts: LiveData<List<IncomeMultiple>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    // 刷新状态
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }

    /**
     * Refreshes the current listing, if one has been requested.
     */
    fun refresh() {
        result.value?.refresh?.invoke()
    }

    fun refreshData(beginTime: String?, endTime: String?) {
        // postValue delivers on the main thread later, so a refresh or load-more called right
        // after this may still reach the previous Listing, or none.
        result.postValue(repository.requestIncomeDetailList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }
}
