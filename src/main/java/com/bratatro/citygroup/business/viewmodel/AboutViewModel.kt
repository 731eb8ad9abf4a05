/*
 * Fetches an agreement of a numeric type through CommonRepository and exposes its loading state
 * and content as two LiveData streams that follow whichever result was posted last.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.Agreement
import com.bratatro.citygroup.business.repository.CommonRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState

class AboutViewModel(application: Application) :
    AndroidViewModel(application) {
    private val repository: CommonRepository = CommonRepository()

    val agreementResult = MutableLiveData<Detailing<Agreement>>()
    /**
     * switchMap drops the previous result's stream when a new one arrives, so an earlier request
     * can no longer update observers.
     */
    val agreementStatus: LiveData<NetworkState> =
        Transformations.switchMap(agreementResult) { it.networkState }
    val agreement: LiveData<Agreement> =
        Transformations.switchMap(agreementResult) { it.data }

    fun requestAgreement(type: Int) {
        agreementResult.postValue(repository.requestAgreement(type))
    }
}
