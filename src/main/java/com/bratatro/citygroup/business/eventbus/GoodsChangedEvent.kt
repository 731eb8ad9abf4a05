/*
 * Holds one optional, reassignable CouponGoods value, null by default.
 */
package com.bratatro.citygroup.business.eventbus

import com.bratatro.citygroup.business.data.model.CouponGoods

class GoodsChangedEvent(
    var goods: CouponGoods? = null
)
