/*
 * Forwards income, balance and withdrawal queries to separate request objects, using a new
 * instance per call and returning their results directly. The repository itself holds no state.
 */
package com.bratatro.citygroup.business.repository

import com.bratatro.citygroup.business.data.model.finance.WithdrawReq
import com.bratatro.citygroup.business.data.remote.GetBalanceRequest
import com.bratatro.citygroup.business.data.remote.GetWithdrawListRequest
import com.bratatro.citygroup.business.data.remote.IncomeDetailListRequest
import com.bratatro.citygroup.business.data.remote.IncomeListRemote
import com.bratatro.citygroup.business.data.remote.ToadyIncomeRemote
import com.bratatro.citygroup.business.data.remote.WithdrawRequest

class FinanceRepository {

    fun requestIncomeList(month: String?, reUseLast: Boolean = false) =
        IncomeListRemote().requestIncomeData(month)

    /**
     * Both time bounds are nullable and are passed through unchanged, begin first and end second.
     */
    fun requestIncomeDetailList(
        beginTime: String?,
        endTime: String?,
        reUseLast: Boolean = false
    ) = IncomeDetailListRequest().requestIncomeData(beginTime, endTime)

    fun requestTodayIncome() = ToadyIncomeRemote().requestIncomeData()

    /**
     * Takes the user id explicitly and passes it straight to the balance request.
     */
    fun requestBalance(userId:Int) = GetBalanceRequest().getBalance(userId)

    fun requestWithdrawList(beginTime: String?, endTime: String?) =
        GetWithdrawListRequest().getWithdawList(beginTime, endTime)

    /**
     * The whole WithdrawReq object is handed to the request as its parameters.
     */
    fun requestWithdraw(params: WithdrawReq) = WithdrawRequest().requestWithdraw(params)

}
