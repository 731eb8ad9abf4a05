/*
 * Backs the merchant screens by exposing six network calls (labels, image upload, SMS code,
 * registration, merchant info fetch and edit) plus a verification-code countdown. Each request
 * method posts a repository Detailing into its MutableLiveData. Two switchMap views then split it
 * into a NetworkState stream and a data stream, so observers follow whichever Detailing was posted
 * last. The countdown runs on a Handler and publishes button text through countDownLiveData.
 * onCleared drops any pending tick.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.os.Handler

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.MenuType
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.data.model.RegisterInfo
import com.bratatro.citygroup.business.repository.CommonRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.MerchantRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result

import java.io.File
import java.util.HashMap

class MerchantInfoViewModel(application: Application) : AndroidViewModel(application) {

    private val merchantRepository = MerchantRepository.getInstance()

    private val commonRepository = CommonRepository()

    /**
     * Seconds left, set to 60 by codeCountDown. It is decremented before each text is posted, so
     * the ticks read 59 down to 0, and one second later the button text is restored.
     */
    private var countDownTime = 0

    /**
     * Blocks a second runnable chain from starting. Only the runnable's final pass resets it.
     */
    private var isCountDown = false


    val labelResult = MutableLiveData<Detailing<List<MenuType>>>()
    /**
     * On every new Detailing, switchMap drops the previous request's networkState and follows the
     * new one, so a late update from an older request no longer reaches observers.
     */
    val labelStatus: LiveData<NetworkState> = Transformations.switchMap(labelResult) {
        it.networkState
    }
    val label: LiveData<List<MenuType>> = Transformations.switchMap(labelResult) {
        it.data
    }
    fun requestLabel() {
        // postValue allows a call from any thread. If several values are posted before the main
        // thread handles them, only the last is delivered.
        labelResult.postValue(merchantRepository.getLabel())
    }


    val imgUrlResult = MutableLiveData<Detailing<List<String>>>()
    val imgUrlStatus: LiveData<NetworkState> = Transformations.switchMap(imgUrlResult) {
        it.networkState
    }
    val imgUrl: LiveData<List<String>> = Transformations.switchMap(imgUrlResult) {
        it.data
    }
    fun requestUpload(file: File) {
        imgUrlResult.postValue(commonRepository.uploadFile("image", arrayListOf(file)))
    }


    val verifyCodeResult = MutableLiveData<Detailing<Result>>()
    val verifyCodeStatus: LiveData<NetworkState> = Transformations.switchMap(verifyCodeResult) {
        it.networkState
    }
    val verifyCode: LiveData<Result> = Transformations.switchMap(verifyCodeResult) {
        it.data
    }
    fun requestSendSms(phone: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["type"] = "2"
        verifyCodeResult.postValue(merchantRepository.sendSms(map))
    }

    val registerResult = MutableLiveData<Detailing<Result>>()
    val registerStatus: LiveData<NetworkState> = Transformations.switchMap(registerResult) {
        it.networkState
    }
    val register: LiveData<Result> = Transformations.switchMap(registerResult) {
        it.data
    }
    fun requestRegister(registerInfo: RegisterInfo) {
        registerResult.postValue(merchantRepository.register(registerInfo))
    }

    val merchantResult = MutableLiveData<Detailing<Merchant>>()
    val merchantStatus: LiveData<NetworkState> = Transformations.switchMap(merchantResult) {
        it.networkState
    }
    val merchant: LiveData<Merchant> = Transformations.switchMap(merchantResult) {
        it.data
    }
    fun requestMerchantInfo(merchantId: Int) {
        merchantResult.postValue(merchantRepository.getMerchantInfo(merchantId))
    }


    val editResult = MutableLiveData<Detailing<Result>>()
    val editStatus: LiveData<NetworkState> = Transformations.switchMap(editResult) {
        it.networkState
    }
    val edit: LiveData<Result> = Transformations.switchMap(editResult) {
        it.data
    }
    fun requestEditMerchant(merchant: Merchant) {
        editResult.postValue(merchantRepository.editMerchant(merchant))
    }


    val countDownLiveData = MutableLiveData<String>()

    /**
     * Handler() binds to the looper of the thread that first reads this property, normally the one
     * calling codeCountDown.
     */
    private val handler by lazy {
        Handler()
    }

    // Ticks once per second until countDownTime reaches zero, then restores the button text
    private val countDown by lazy {
        object : Runnable {
            override fun run() {
                if (countDownTime > 0) {
                    countDownTime--
                    countDownLiveData.postValue(getApplication<Application>().getString(R.string.number_second, countDownTime))
                    // The same Runnable instance reposts itself, so exactly one chain runs and
                    // onCleared can remove it by reference.
                    handler.postDelayed(this, 1000)
                } else {
                    isCountDown = false
                    countDownLiveData.postValue(getApplication<Application>().getString(R.string.get_verification_code))
                }
            }
        }
    }

    /**
     * Starts the countdown; while one is running, a call leaves it as it is.
     */
    fun codeCountDown() {
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        // Posting rather than calling run delivers the first tick through the handler queue.
        handler.post(countDown)
    }

    override fun onCleared() {
        // Without this, a queued tick would keep running and posting after the view model is
        // cleared. If no countdown ever ran, this line creates both lazy values just to remove
        // nothing.
        handler.removeCallbacks(countDown)
    }

}
