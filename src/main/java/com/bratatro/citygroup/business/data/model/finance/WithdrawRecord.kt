package com.bratatro.citygroup.business.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * @property recordId Int 记录Id
 * @property userId Int 用户Id
 * @property amount Double 提现金额
 * @property account String 提现账号
 * @property status Int 审核状态    1：已审核  2：未审核
 * @property accountType Int  账户类型  1:支付宝  2:银行卡
 * @property merchantId Int 商家Id
 */
class WithdrawRecord @JSONCreator constructor() {
    /**
     * Filled either by fastjson through the no-arg constructor or all at once through the full
     * constructor below.
     */
    var recordId: Int = 0
    var merchantId: Int = 0
    var userId: Int = 0
    var amount: Double = 0.0
    var account: String? = null
    /**
     * Per the class doc, 1 means reviewed and 2 means not reviewed.
     */
    var status: Int = 0
    /**
     * Per the class doc, 1 means Alipay and 2 means bank card.
     */
    var accountType: Int = 0
    /**
     * Time fields are kept as strings exactly as received; no parsing is done here.
     */
    var reviewTime: String? = null
    var createTime: String? = null

    constructor(
        recordId: Int,
        merchantId: Int,
        userId: Int,
        amount: Double,
        account: String?,
        status: Int,
        accountType: Int,
        reviewTime: String?,
        createTime: String?
    ) : this() {
        this.recordId = recordId
        this.merchantId = merchantId
        this.userId = userId
        this.amount = amount
        this.account = account
        this.status = status
        this.accountType = accountType
        this.reviewTime = reviewTime
        this.createTime = createTime
    }
}
