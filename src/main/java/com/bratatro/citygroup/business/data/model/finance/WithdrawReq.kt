package com.bratatro.citygroup.business.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * @property userId Int
 * @property account String
 * @property accountType Int
 * @property merchantId Int
 * @property amount Double
 */
class WithdrawReq @JSONCreator constructor() {
    /**
     * Request body for a withdrawal; accountType uses the same codes as WithdrawRecord.
     */
    var merchantId: Int = 0
    var userId: Int = 0
    var account: String? = null
    var accountType: Int = 0
    /**
     * Amount is a Double, so rounding can follow from binary floating point.
     */
    var amount: Double = 0.0

    constructor(
        merchantId: Int,
        userId: Int,
        account: String?,
        accountType: Int,
        amount: Double
    ) : this() {
        this.merchantId = merchantId
        this.userId = userId
        this.account = account
        this.accountType = accountType
        this.amount = amount
    }
}
