/*
 * Lists of child goods to delete, add and update; each list stays null unless the JSON supplies
 * it.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class DetailsOper @JSONCreator constructor(){
    var delDetails : List<CouponChildGoods>? = null
    var addDetails : List<CouponChildGoods>? = null
    var updDetails : List<CouponChildGoods>? = null
}
