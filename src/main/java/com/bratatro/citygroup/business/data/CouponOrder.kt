/*
 * An order record nesting its CouponGoods; fastjson fills it after no-argument construction.
 */
package com.bratatro.citygroup.business.data

import com.alibaba.fastjson.annotation.JSONCreator

class CouponOrder @JSONCreator constructor() {
    var goodsInfo: CouponGoods? = null
    var merchantId: Int = 0
    var orderNo: String? = null
    var paymentAmount: Double = 0.toDouble()

    var buyCount: Int? = 0
    var status : Int ? = 1
}
