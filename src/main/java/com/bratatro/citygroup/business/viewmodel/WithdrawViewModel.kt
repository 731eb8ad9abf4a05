/*
 * Loads the user's balance and submits withdraw requests through FinanceRepository. Each returned
 * Detailing is posted into a MutableLiveData whose networkState and data are exposed through
 * switchMap. The two flows share no state, and the balance request depends only on the cached
 * login record.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.finance.Balance
import com.bratatro.citygroup.business.data.model.finance.WithdrawReq
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.github.carecluse.superutil.CacheDoubleUtils

class WithdrawViewModel(application: Application) : AndroidViewModel(application) {


    private val financeRepository = FinanceRepository()


    val balanceResult = MutableLiveData<Detailing<Balance>>()
    val balanceStatus: LiveData<NetworkState> = Transformations.switchMap(balanceResult) { it.networkState }
    val balance: LiveData<Balance> = Transformations.switchMap(balanceResult) { it.data }


    val withdrawResult = MutableLiveData<Detailing<Result>>()
    val withdrawStatus: LiveData<NetworkState> = Transformations.switchMap(withdrawResult) { it.networkState }
    val withdraw: LiveData<Result> = Transformations.switchMap(withdrawResult) { it.data }


    fun requestWithdraw(req: WithdrawReq) {
        withdrawResult.postValue(financeRepository.requestWithdraw(req))
    }

    fun requestGetBalance() {
        // Reads the LoginResult cached under "user_info" with CacheDoubleUtils, and the result is
        // handled as nullable.
        val userInfo = CacheDoubleUtils.getInstance()
                .getParcelable("user_info", LoginResult.CREATOR)

        // With no cached login, or no user in it, uid falls back to 0 and the balance request is
        // still sent with that value.
        val uid = userInfo?.user?.uid ?: 0

        balanceResult.postValue(financeRepository.requestBalance(uid))
    }
}
