/*
 * Drives a two-step code check: checkQrCode has the injected repository look up a scanned code,
 * and confirmUseOrder has it confirm an order. Each step posts its Detailing holder into its own
 * private LiveData, which switchMap exposes as separate data and network-state streams.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.OrderRepository

class ScanCheckViewModel(private val repository: OrderRepository, application: Application)
    : AndroidViewModel(application) {

    /**
     * 核销码校验
     */
    private val checkCodeResult = MutableLiveData<Detailing<CouponOrder>>()

    /**
     * A later checkQrCode replaces the observed holder, so a slower earlier lookup can no longer
     * reach checkCode.
     */
    val checkCode: LiveData<CouponOrder> = Transformations.switchMap(checkCodeResult) {
        it.data
    }
    val checkCodeNetworkState: LiveData<NetworkState> = Transformations.switchMap(checkCodeResult) {
        it.networkState
    }

    /**
     * 确认核销
     */
    private val confirmResult = MutableLiveData<Detailing<CouponOrder>>()

    val confirm: LiveData<CouponOrder> = Transformations.switchMap(confirmResult) {
        it.data
    }

    val confirmNetworkState: LiveData<NetworkState> = Transformations.switchMap(confirmResult) {
        it.networkState
    }

    fun checkQrCode(code: String) {
        checkCodeResult.postValue(repository.searchGoods(code))
    }

    fun confirmUseOrder(order: String?) {
        // A null order posts nothing, so confirm and confirmNetworkState keep their previous
        // values and observers get no update.
        if (order != null) {
            confirmResult.postValue(repository.confirmUseOrder(order))
        }
    }

}
