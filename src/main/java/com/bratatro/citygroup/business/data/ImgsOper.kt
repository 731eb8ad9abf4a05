/*
 * Lists of added and deleted images, referenced by CouponGoods.imgsOper.
 */
package com.bratatro.citygroup.business.data

import com.alibaba.fastjson.annotation.JSONCreator

class ImgsOper @JSONCreator constructor() {
    var addImgs: List<Image>? = null
    var delImgs: List<Image>? = null
}
