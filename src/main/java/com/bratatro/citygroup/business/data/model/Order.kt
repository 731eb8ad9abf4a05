package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 商品订单: one buyer's order of a goods item (order statistics).
 */
class Order @JSONCreator constructor() {
    /**
     * Built by fastjson through the no-arg constructor, so every field keeps its default when
     * missing from the JSON.
     */
    var nickName: String? = null // 买家昵称
    var payTime: Long? = null // 支付时间
    var buyCount: Int = 0 // 购买份数
    var totalAmount: Double = 0.0 // 订单金额
    var groupId: Int = -1 // 拼团id, -1 单买
    var status: Int = 0 // 1 待消费 2 已消费 3/4/5 已取消
    var groupStatus: Int = 0 // 0 拼团中 1 已成团
}
