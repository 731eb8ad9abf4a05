/*
 * Exposes sub-account update, delete and list requests to a screen. Each method posts the
 * Detailing returned by MerchantRepository into a MutableLiveData. Paired switchMap views split
 * that Detailing into a status stream and a data stream. Observers should watch the derived
 * LiveData, since it follows whichever Detailing was posted last.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.bratatro.citygroup.business.data.model.SubAccount
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.MerchantRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.github.carecluse.superutil.EncryptUtils

class SubAccountViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: MerchantRepository by lazy { MerchantRepository.getInstance() }

    val updateResult = MutableLiveData<Detailing<Result>>()
    /**
     * When a new Detailing arrives, switchMap drops the previous request's source, so status from
     * an older update stops reaching observers.
     */
    val updateStatus: LiveData<NetworkState> = Transformations.switchMap(updateResult) { it.networkState }
    val update: LiveData<Result> = Transformations.switchMap(updateResult) { it.data }

    val deleteResult = MutableLiveData<Detailing<Result>>()
    val deleteStatus: LiveData<NetworkState> = Transformations.switchMap(deleteResult) { it.networkState }
    val delete: LiveData<Result> = Transformations.switchMap(deleteResult) { it.data }

    val listResult = MutableLiveData<Detailing<List<SubAccount>>>()
    val listStatus: LiveData<NetworkState> = Transformations.switchMap(listResult) { it.networkState }
    val list: LiveData<List<SubAccount>> = Transformations.switchMap(listResult) { it.data }

    fun updateSubAccount(uid: Int, phone: String, password: String) {

        // All values are strings, so uid 42 becomes "42". The raw password is not put in the map;
        // only the MD5 hex string from EncryptUtils is sent.
        val paramObj = mapOf(
            "uid" to uid.toString(),
            "phone" to phone,
            "passWord" to EncryptUtils.encryptMD5ToString(password)
        )

        updateResult.postValue(repository.updateSubAccount(paramObj))
    }

    fun deleteSubAccount(uid: Int) {
        deleteResult.postValue(repository.deleteSubAccount(uid))
    }

    fun querySubAccountList() {
        listResult.postValue(repository.querySubAccountList())
    }
}
