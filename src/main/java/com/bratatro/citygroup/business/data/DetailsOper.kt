/*
 * Groups child goods into added, deleted and updated lists for CouponGoods.detailsOper; each list
 * stays null when absent.
 */
package com.bratatro.citygroup.business.data

import com.alibaba.fastjson.annotation.JSONCreator
import com.bratatro.citygroup.business.data.model.CouponChildGoods

class DetailsOper @JSONCreator constructor() {
    var addDetails: List<CouponChildGoods>? = null
    var delDetails: List<CouponChildGoods>? = null
    var updDetails: List<CouponChildGoods>? = null
}
