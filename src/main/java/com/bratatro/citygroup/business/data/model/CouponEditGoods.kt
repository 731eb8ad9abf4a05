package com.bratatro.citygroup.business.data.model

/**
 * 组合套餐: one combo package of the goods being edited, with its child items.
 */
class CouponEditGoods() {
    var position: Int = 0 // 在列表中的位置
    var classification: String? = null // 套餐名称
    var childDetails: MutableList<CouponChildGoods> = ArrayList()

    /**
     * Keeps the given list itself, not a copy, so later changes to it show here.
     */
    constructor(classification: String?, childDetails: ArrayList<CouponChildGoods>) : this() {
        this.classification = classification
        this.childDetails = childDetails
    }
}
