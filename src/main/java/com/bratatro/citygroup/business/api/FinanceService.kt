/*
 * Declares the finance Retrofit endpoints as RxJava Observables: merchant balance, income by month
 * and by time range, withdrawal history, and a withdrawal request. The list calls are paged by
 * pageNo and pageSize, and each call runs its request when subscribed.
 */
package com.bratatro.citygroup.business.api

import com.bratatro.citygroup.business.data.model.finance.Balance
import com.bratatro.citygroup.business.data.model.finance.IncomeData
import com.bratatro.citygroup.business.data.model.finance.WithdrawRecord
import com.bratatro.citygroup.business.data.model.finance.WithdrawReq
import com.bratatro.citygroup.business.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 财务接口
 */
interface FinanceService {
    /**
     * 商家总金额
     */
    @GET("finance/balance")
    fun getBalance(@Query("userId") userId: Int): Observable<Balance>

    /**
     * 收入账单
     */
    @GET("finance/income/list")
    fun getIncomeList(
            @Query("merchantId") merchantId: Int,
            @Query("month") month: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<List<IncomeData>>

    /**
     * Returns income entries between beginTime and endTime, paged like getIncomeList. Retrofit
     * drops a null query value, so passing null for either bound leaves that parameter out of the
     * request.
     */
    @GET("finance/income/detail")
    fun getIncomeDetailList(
            @Query("merchantId") merchantId: Int,
            @Query("beginTime") beginTime: String?,
            @Query("endTime") endTime: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<List<IncomeData>>

    /**
     * 提现记录
     */
    @GET("finance/withdraw/list")
    fun getWithdrawList(
            @Query("merchantId") merchantId: Int,
            @Query("beginTime") beginTime: String?,
            @Query("endTime") endTime: String?,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<List<WithdrawRecord>>

    /**
     * 申请提现
     */
    @POST("finance/withdraw/add")
    fun requestWithdraw(@Body request: WithdrawReq): Observable<Result>
}
