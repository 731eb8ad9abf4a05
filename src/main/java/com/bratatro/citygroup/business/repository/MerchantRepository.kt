/*
 * Gathers merchant calls for Pca and label lookups, SMS, login, registration, merchant info,
 * passwords and sub-accounts behind one lazily created shared instance, reached through
 * getInstance because the constructor is private. Each method builds a new request object and
 * returns its result, so the singleton reference is the only shared state.
 */
package com.bratatro.citygroup.business.repository

import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.data.model.RegisterInfo
import com.bratatro.citygroup.business.data.remote.EditMerchantInfoRequest
import com.bratatro.citygroup.business.data.remote.GetLabelRequest
import com.bratatro.citygroup.business.data.remote.GetMerchantInfoRequest
import com.bratatro.citygroup.business.data.remote.GetPcaRequest
import com.bratatro.citygroup.business.data.remote.LoginRequest
import com.bratatro.citygroup.business.data.remote.RegisterRequest
import com.bratatro.citygroup.business.data.remote.SendSmsRequest
import com.bratatro.citygroup.business.data.remote.SubAccountRequest
import com.bratatro.citygroup.business.data.remote.UpdatePwdRequest

class MerchantRepository private constructor() {

    companion object {
        @Volatile
        private var instance: MerchantRepository? = null

        /**
         * The first null check skips locking once the instance exists. The second check, inside
         * synchronized, stops two threads that both saw null from each building an instance.
         */
        fun getInstance(): MerchantRepository =
            instance ?: synchronized(this) {
                instance ?: MerchantRepository().also { instance = it }
            }
    }

    fun getPca() = GetPcaRequest().requestPca()

    fun getLabel() = GetLabelRequest().requestLabel()

    fun sendSms(paramsMap: Map<String ,String>) = SendSmsRequest().requestSendSms(paramsMap)

    fun login(paramsMap: Map<String ,String>) = LoginRequest().requestLogin(paramsMap)

    /**
     * Registration goes through the register request, not the SMS request.
     */
    fun register(registerInfo: RegisterInfo) = RegisterRequest().requestRegister(registerInfo)

    fun getMerchantInfo(merchantId:Int) = GetMerchantInfoRequest().requestMerchantInfo(merchantId)

    fun editMerchant(merchant: Merchant) = EditMerchantInfoRequest().requestEditMerchant(merchant)

    fun updatePwd(paramsMap: Map<String ,String>) = UpdatePwdRequest().requestUpdatePwd(paramsMap)

    /**
     * Each sub-account call uses a new SubAccountRequest; add and update take a parameter map,
     * while delete and detail take a user id.
     */
    fun addSubAccount(paramsMap: Map<String ,String>) = SubAccountRequest().requestAdd(paramsMap)
    fun updateSubAccount(paramsMap: Map<String ,String>) = SubAccountRequest().requestUpdate(paramsMap)
    fun deleteSubAccount(uid:Int) = SubAccountRequest().requestDelete(uid)
    fun querySubAccount(uid:Int) = SubAccountRequest().requestDetail(uid)
    fun querySubAccountList() = SubAccountRequest().requestList()

}
