/*
 * Holds a merchant's balance, platform subsidy, account status and payout accounts. fastjson fills
 * it through the empty constructor, or code sets it through the five-argument one.
 */
package com.bratatro.citygroup.business.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * @property status 1:正常 2：冻结
 */
class Balance @JSONCreator constructor() {
    var platformSubsidy: Double = 0.0 // 平台补贴
    var balance: Double = 0.0
    var merchantId: Int = 0
    var status: Int = 0
    var bankAccount: String? = null
    var alipayAccount: String? = null

    /**
     * Leaves platformSubsidy at its 0.0 default, since this constructor takes no subsidy.
     */
    constructor(
        balance: Double,
        merchantId: Int,
        status: Int,
        bankAccount: String?,
        alipayAccount: String?
    ) : this() {
        this.balance = balance
        this.merchantId = merchantId
        this.status = status
        this.bankAccount = bankAccount
        this.alipayAccount = alipayAccount
    }
}
