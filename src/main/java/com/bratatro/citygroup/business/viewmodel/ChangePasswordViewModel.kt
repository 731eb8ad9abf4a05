/*
 * Drives a password change by SMS code: requestVerifyCode and requestUpdatePwd pass phone-keyed
 * maps to MerchantRepository and publish each call's status and result through switchMapped
 * LiveData. codeCountDown starts a 60-second label in countDownLiveData, produced by a Runnable
 * that reposts itself on a Handler every second. isCountDown blocks a second chain, and onCleared
 * removes any pending tick.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.os.Handler

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.MerchantRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.github.carecluse.superutil.EncryptUtils

import java.util.HashMap

class ChangePasswordViewModel(application: Application) :
    AndroidViewModel(application) {

    private val merchantRepository: MerchantRepository = MerchantRepository.getInstance()

    private var countDownTime: Int = 0  //倒计时时长
    /**
     * True from codeCountDown until the tick that finds countDownTime at zero.
     */
    private var isCountDown: Boolean = false

    val updatePwdResult = MutableLiveData<Detailing<Result>>()
    val updatePwdStatus: LiveData<NetworkState> =
        Transformations.switchMap(updatePwdResult) { it.networkState }
    val updatePwd: LiveData<Result> =
        Transformations.switchMap(updatePwdResult) { it.data }

    val countDownLiveData = MutableLiveData<String>()

    val verifyCodeResult = MutableLiveData<Detailing<Result>>()
    val verifyCodeStatus: LiveData<NetworkState> =
        Transformations.switchMap(verifyCodeResult) { it.networkState }
    val verifyCode: LiveData<Result> =
        Transformations.switchMap(verifyCodeResult) { it.data }

    /**
     * A no-argument Handler binds to the Looper of the thread that first touches it, which is the
     * thread calling codeCountDown.
     */
    private val handler: Handler by lazy { Handler() }
    /**
     * Worked example: codeCountDown sets 60 and posts the first tick at once, which shows 59.
     * Ticks then follow a second apart down to 0, and the 61st tick, seeing 0, clears the flag and
     * restores the request label.
     */
    private val countDown: Runnable = object : Runnable {
        override fun run() {
            if (countDownTime > 0) {
                countDownTime--
                countDownLiveData.postValue(
                    getApplication<Application>().getString(
                        R.string.number_second,
                        countDownTime
                    )
                )
                handler.postDelayed(this, 1000)
            } else {
                isCountDown = false
                countDownLiveData.postValue(
                    getApplication<Application>().getString(
                        R.string.get_verification_code
                    )
                )
            }
        }
    }

    fun requestVerifyCode(phone: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["type"] = "4"
        verifyCodeResult.postValue(merchantRepository.sendSms(map))
    }

    fun requestUpdatePwd(phone: String, passWord: String, smsCode: String) {
        val map = HashMap<String, String>()
        map["phone"] = phone
        map["passWord"] = EncryptUtils.encryptMD5ToString(passWord)
        map["smsCode"] = smsCode
        updatePwdResult.postValue(merchantRepository.updatePwd(map))
    }

    fun codeCountDown() {
        // A running countdown goes on; a second chain would tick it twice a second
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        handler.post(countDown)
    }

    override fun onCleared() {
        // Removes the pending tick so the Runnable stops reposting itself and writing labels once
        // the ViewModel is cleared.
        handler.removeCallbacks(countDown)
    }

}
