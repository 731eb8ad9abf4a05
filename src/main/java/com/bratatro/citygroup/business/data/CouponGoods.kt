/*
 * Holds one coupon goods record as a mutable bean that fastjson creates through the no-argument
 * constructor and then fills property by property, including nested child goods, images and the
 * lists of added, deleted or updated entries.
 */
package com.bratatro.citygroup.business.data

import com.alibaba.fastjson.annotation.JSONCreator
import com.bratatro.citygroup.business.data.model.CouponChildGoods

class CouponGoods @JSONCreator constructor() {
    var availableStatus: String? = null
    var beginTime: Long? = null
    var cover: String? = null
    var desc: String? = null
    var description: String? = null
    var details: List<CouponChildGoods>? = null
    var detailsOper: DetailsOper? = null
    var endTime: Long? = null
    var goodsId: Int = 0
    var goodsImage: String? = null
    var groupNum: Int = 0
    var groupPrice: String? = null
    var imgs: List<Image>? = null
    var imgsOper: ImgsOper? = null
    var merchantId: Int = 0
    var name: String? = null
    var notice: String? = null
    var originalPrice: String? = null
    var purchaseLimit: Int = 0
    var reservationTime: String? = null
    var returnable: String? = null
    var singlePrice: String? = null
    var unavailableStatus: String? = null

    /**
     * These counters start at 0 and status at 1 when the JSON omits them; being nullable, they can
     * still end up null.
     */
    var todaySold: Int? = 0
    var tobeUsed: Int? = 0
    var totalUsed: Int? = 0
    var tobeGroup : Int? = 0
    var status : Int ? = 1
}
