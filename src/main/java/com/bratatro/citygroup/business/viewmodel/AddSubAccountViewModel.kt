/*
 * Sends a new sub-account's phone and hashed password to MerchantRepository and publishes the
 * request's status and result. addSubAccount posts each result holder into addResult, and
 * addStatus and add switch to that holder's inner streams, so observers see only the latest
 * request.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.MerchantRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.github.carecluse.superutil.EncryptUtils

class AddSubAccountViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Created on the first addSubAccount call, because the two switchMapped streams never touch
     * it.
     */
    private val repository: MerchantRepository by lazy { MerchantRepository.getInstance() }
    val addResult = MutableLiveData<Detailing<Result>>()
    val addStatus: LiveData<NetworkState> =
        Transformations.switchMap(addResult) { it.networkState }
    val add: LiveData<Result> =
        Transformations.switchMap(addResult) { it.data }

    fun addSubAccount(phone: String, password: String) {
        addResult.postValue(
            repository.addSubAccount(
                mapOf(
                    "phone" to phone,
                    "passWord" to EncryptUtils.encryptMD5ToString(password)
                )
            )
        )
    }
}
