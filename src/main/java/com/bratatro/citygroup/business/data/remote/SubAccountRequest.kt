/*
 * Wraps the add, update, delete, detail and list calls for sub-accounts. Unlike the other request
 * classes it stores no arguments: each method returns a new Detailing whose retry lambda captures
 * that method's own arguments and calls it again. All five methods post to one networkState, and
 * add, update and delete share resultLiveData. As a result, an observer of any returned Detailing
 * sees the state and results of whichever of these calls ran last.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import com.bratatro.citygroup.business.api.MerchantService
import com.bratatro.citygroup.business.data.model.SubAccount
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.RetrofitManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SubAccountRequest {

    /**
     * Shared by add, update and delete; a Result posted here does not itself show which of the
     * three produced it.
     */
    private val resultLiveData = MutableLiveData<Result>()
    private val detailLiveData = MutableLiveData<SubAccount>()
    private val listLiveData = MutableLiveData<List<SubAccount>>()
    /**
     * One loading state for every call here, so overlapping requests overwrite each other's
     * LOADING, LOADED and error values.
     */
    private val networkState = MutableLiveData<NetworkState>()

    @SuppressLint("CheckResult")
    fun requestAdd(map: Map<String, String>): Detailing<Result> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .addSubAccount(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                resultLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        // A fresh Detailing on each call, but wrapping the same LiveData, so observers from an
        // earlier call keep receiving later results; retry resends the same map.
        return Detailing(resultLiveData, networkState) { requestAdd(map) }
    }

    @SuppressLint("CheckResult")
    fun requestUpdate(map: Map<String, String>): Detailing<Result> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .updateSubAccount(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                resultLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        // Retry resends the same update map.
        return Detailing(resultLiveData, networkState) { requestUpdate(map) }
    }

    @SuppressLint("CheckResult")
    fun requestDelete(uid: Int): Detailing<Result> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .deleteSubAccount(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                resultLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        // Retry re-issues the delete for the same uid.
        return Detailing(resultLiveData, networkState) { requestDelete(uid) }
    }

    @SuppressLint("CheckResult")
    fun requestDetail(uid: Int): Detailing<SubAccount> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .querySubAccount(uid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                detailLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        // Detail results go to their own LiveData, so they never mix with add, update or delete
        // Results, though they still share networkState.
        return Detailing(detailLiveData, networkState) { requestDetail(uid) }
    }

    @SuppressLint("CheckResult")
    fun requestList(): Detailing<List<SubAccount>> {
        networkState.postValue(NetworkState.LOADING)
        RetrofitManager.retrofit
            .create(MerchantService::class.java)
            .querySubAccounts()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkState.postValue(NetworkState.LOADED)
                listLiveData.postValue(it)
            }, {
                networkState.postValue(NetworkState.error(it))
            })
        // The list call takes no arguments, so retry simply calls requestList again; each
        // successful response replaces the whole list held in listLiveData.
        return Detailing(listLiveData, networkState) { requestList() }
    }
}
