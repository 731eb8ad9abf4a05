/*
 * Drives the home screen by combining a paged coupon goods list with today's income figure.
 * requestData starts both loads, and each load posts its repository wrapper into a MutableLiveData
 * whose switchMap views expose the list, network and refresh state. refresh, refreshAllPage and
 * loadMore call back into the latest posted wrappers, so they do nothing before the first load has
 * been delivered.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.finance.IncomeData
import com.bratatro.citygroup.business.repository.CouponGoodsRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.Listing

class HomeViewModel(application : Application) : AndroidViewModel(application) {
    private val goodsRepository : CouponGoodsRepository = CouponGoodsRepository()
    private val financeRepository : FinanceRepository = FinanceRepository()
    private val result = MutableLiveData<Listing<CouponGoods>>()

    val posts = Transformations.switchMap(result) { it.pagedList }
    val networkState = Transformations.switchMap(result) { it.networkState }
    val refreshState = Transformations.switchMap(result) { it.refreshState }

    val todayIncomeResult = MutableLiveData<Detailing<IncomeData>>()
    val income = Transformations.switchMap(todayIncomeResult) { it.data }
    val incomeNetworkState = Transformations.switchMap(todayIncomeResult) { it.networkState }

    /**
     * 下拉刷新首页
     */
    fun refresh() {
        // Pull-to-refresh uses the list's refresh callback, while the income figure is simply
        // re-run through retry.
        result.value?.refresh?.invoke()
        todayIncomeResult.value?.retry?.invoke()
    }

    /**
     * 重新加载整页数据
     */
    fun refreshAllPage() {
        // Unlike refresh, this calls the list's retry callback, so both halves of the page go
        // through retry.
        result.value?.retry?.invoke()
        todayIncomeResult.value?.retry?.invoke()
    }

    fun requestData() {
        requestCouponGoods()
        requestTodayIncome()
    }

    /**
     * 获取券商品数据
     */
    fun requestCouponGoods() {
        // Always starts from page 1; later pages come only through loadMore.
        result.postValue(goodsRepository.requestGoodsList(1))
    }

    /**
     * 获取营收数据
     */
    fun requestTodayIncome() {
        todayIncomeResult.postValue(financeRepository.requestTodayIncome())
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        // Silently skipped if no list has been posted yet.
        result.value?.loadMore?.invoke()
    }


}
