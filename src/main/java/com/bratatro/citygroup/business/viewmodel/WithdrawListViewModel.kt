/*
 * Drives a paged withdraw-record list. refreshData asks FinanceRepository for a Listing covering a
 * time range, and the record, network and refresh-state LiveData switch to that Listing's streams.
 * refresh and requestLoadMore act on whichever Listing is current.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.bratatro.citygroup.business.data.model.finance.WithdrawRecord
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.Listing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status

class WithdrawListViewModel(application: Application) : AndroidViewModel(application) {

    private val financeRepository = FinanceRepository()

    private val result = MutableLiveData<Listing<WithdrawRecord>>()

    val recordList: LiveData<List<WithdrawRecord>> = Transformations.switchMap(result) { it.pagedList }
    val networkState: LiveData<NetworkState> = Transformations.switchMap(result) { it.networkState }
    val refreshState: LiveData<Status> = Transformations.switchMap(result) { it.refreshState }


    fun refresh() {
        // This does nothing until a Listing has been delivered. Because postValue applies the
        // value later on the main thread, a call made right after refreshData may still reach the
        // previous Listing.
        result.value?.refresh?.invoke()
    }

    fun refreshData(beginTime: String?, endTime: String?) {
        result.postValue(financeRepository.requestWithdrawList(beginTime, endTime))
    }

    fun requestLoadMore() {
        result.value?.loadMore?.invoke()
    }

}
