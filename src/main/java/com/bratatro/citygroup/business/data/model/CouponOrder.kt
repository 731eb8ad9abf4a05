/*
 * A coupon order's amounts, buy count, order number, merchant and goods; fastjson creates it
 * through the no-arg constructor, then fills the fields. status starts at 1.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class CouponOrder @JSONCreator constructor(){

    var totalAmount = 0.00
    var orderGoodsDetails : List<CouponGoods> = listOf()
    var paymentAmount = 0.00
    var buyCount = 0
    var groupIs = false
    var orderNo : String? = null
    var merchantId = 0
    var status = 1
    var goodsInfo : CouponGoods? = null
}
