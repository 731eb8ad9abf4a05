/*
 * Drives login by phone. It sends SMS verification requests, logs in with a password or SMS code,
 * fetches an agreement by type, and runs a 60-second resend countdown. Each request posts a
 * repository Detailing into its MutableLiveData, and two switchMapped streams expose that
 * Detailing's network state and data. The countdown is a self-reposting Runnable that writes the
 * remaining seconds, as text, into countDownLiveData.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.os.Handler

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.Agreement
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.CommonRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.MerchantRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.Result
import com.github.carecluse.superutil.EncryptUtils

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val merchantRepository: MerchantRepository = MerchantRepository.getInstance()
    private val commonRepository: CommonRepository = CommonRepository()
    /**
     * Set by codeCountDown and cleared only when the Runnable reaches zero, so only one tick chain
     * runs at a time.
     */
    private var isCountDown = false
    private var countDownTime = 0
    val countDownLiveData = MutableLiveData<String>()


    // 合并发送验证码结果
    val verifyCodeResult = MutableLiveData<Detailing<Result>>()
    // 获取结果状态
    val verifyCodeStatus: LiveData<NetworkState> = Transformations.switchMap(verifyCodeResult) { it.networkState }
    // 获取验证码的结果
    val verifyCode: LiveData<Result> = Transformations.switchMap(verifyCodeResult) { it.data }

    // 合并登录结果
    val loginResult = MutableLiveData<Detailing<LoginResult>>()
    // 获取登录结果状态
    val loginStatus: LiveData<NetworkState> = Transformations.switchMap(loginResult) { it.networkState }
    // 获取登录结果
    val login: LiveData<LoginResult> = Transformations.switchMap(loginResult) { it.data }

    // 合并协议结果
    val agreementResult = MutableLiveData<Detailing<Agreement>>()
    // 获取协议结果状态
    val agreementStatus: LiveData<NetworkState> = Transformations.switchMap(agreementResult) { it.networkState }
    // 获取协议结果
    val agreement: LiveData<Agreement> = Transformations.switchMap(agreementResult) { it.data }

    /**
     * 发送验证码 结果通道
     * @param phone
     */
    fun requestVerifyCode(phone:String) {
        val params = HashMap<String, String>()
        params["phone"] = phone
        params["type"] = "3"
        verifyCodeResult.postValue(merchantRepository.sendSms(params))
    }

    /**
     * 登录 结果通道
     * @param phone
     * @param passWord
     * @param smsCode
     */
    fun requestLogin(phone: String, passWord: String?, smsCode: String?) {
        val params = HashMap<String, String>()
        params["phone"] = phone
        // Only supplied credentials enter the map. The password is sent as the MD5 string from
        // EncryptUtils, and a null password or smsCode leaves its key out.
        passWord?.let { params["passWord"] = EncryptUtils.encryptMD5ToString(it) }
        smsCode?.let { params["smsCode"] = it }

        loginResult.postValue(merchantRepository.login(params))
    }

    /**
     * 获取协议 结果通道
     * @param type
     */
    fun requestAgreement(type: Int) {
        agreementResult.postValue(commonRepository.requestAgreement(type))
    }

    /**
     * Handler() binds to the Looper of the thread that first reads this lazy value, so
     * codeCountDown has to be first called on a thread with a Looper, normally the main thread.
     */
    private val handler: Handler by lazy { Handler() }
    fun codeCountDown() {
        // A running countdown goes on; a second chain would tick it twice a second
        if (isCountDown) return
        countDownTime = 60
        isCountDown = true
        handler.post(countDown)
    }

    private val countDown: Runnable = object : Runnable {
        override fun run() {
            // Trace from 60: the first run shows 59 at once and each later run follows one second
            // apart. The run that shows 0 is followed a second later by the else branch, which
            // restores the button text about 60 seconds after the start.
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
                    getApplication<Application>().getString(R.string.get_verification_code)
                )
            }
        }
    }

    override fun onCleared() {
        // Removes the pending tick, so the Runnable stops posting to this ViewModel's LiveData
        // once it is cleared.
        handler.removeCallbacks(countDown)
    }
}
