/*
 * Carries one coupon goods listing, with prices as strings, sale counters, a time window, status
 * text, images and child goods. fastjson builds it through the annotated empty constructor and
 * fills the properties. It moves between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must walk the same fields in the same order with matching calls. The image
 * and detail lists and their Oper objects are never written, so a copy rebuilt from a parcel has
 * them null.
 */
package com.bratatro.citygroup.business.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * Every property starts with the default shown here until fastjson or the Parcel constructor
 * overwrites it.
 */
class CouponGoods @JSONCreator constructor() : Parcelable {
    var cover: String? = null
    var goodsImage: String? = null
    var goodsId: Int = 0
    var merchantId: Int = 0
    var name: String? = null
    var originalPrice: String? = null
    var singlePrice: String? = null
    var groupPrice: String? = null
    /**
     * Nullable counters keep a null from JSON or from a parcel as null instead of turning it into
     * 0.
     */
    var todaySold: Int? = 0
    var tobeUsed: Int? = 0
    var totalUsed: Int? = 0
    var totalSold: Int? = 0
    var tobeGroup: Int? = 0
    var tobeSold: Int? = 0
    var availableStatus: String? = null
    var beginTime: Long? = null
    var desc: String? = null
    var endTime: Long? = null
    var groupNum: Int? = null
    var returnable: String? = null
    var purchaseLimit: Int? = 0
    var reservationTime: String? = null
    var unavailableStatus: String? = null
    var status: Int? = 1
    var description: String? = null
    var notice: String? = null
    var inviteRewardAmount: Double? = null
    /**
     * None of these four fields appear in writeToParcel, so they do not survive parceling.
     */
    var imgs: List<Image>? = null
    var imgsOper: ImgsOper? = null
    var details: List<CouponChildGoods>? = null
    var detailsOper: DetailsOper? = null
    /**
     * 供应者开团
     */
    var supportGroup: Int = 1

    var price: Double = 0.0

    /**
     * 活动内下单商品数量
     */
    var buyCount: Int = 0

    /**
     * Reads follow the exact order of writeToParcel, so adding, removing or reordering a field on
     * only one side shifts every later read.
     */
    constructor(parcel: Parcel) : this() {
        cover = parcel.readString()
        goodsImage = parcel.readString()
        goodsId = parcel.readInt()
        merchantId = parcel.readInt()
        name = parcel.readString()
        originalPrice = parcel.readString()
        singlePrice = parcel.readString()
        groupPrice = parcel.readString()
        // readValue pairs with writeValue, which stores a type tag and can store null; the safe
        // cast yields null for a null or a value of another type.
        todaySold = parcel.readValue(Int::class.java.classLoader) as? Int
        tobeUsed = parcel.readValue(Int::class.java.classLoader) as? Int
        totalUsed = parcel.readValue(Int::class.java.classLoader) as? Int
        totalSold = parcel.readValue(Int::class.java.classLoader) as? Int
        tobeGroup = parcel.readValue(Int::class.java.classLoader) as? Int
        tobeSold = parcel.readValue(Int::class.java.classLoader) as? Int
        availableStatus = parcel.readString()
        beginTime = parcel.readValue(Long::class.java.classLoader) as? Long
        desc = parcel.readString()
        endTime = parcel.readValue(Long::class.java.classLoader) as? Long
        groupNum = parcel.readValue(Int::class.java.classLoader) as? Int
        returnable = parcel.readString()
        purchaseLimit = parcel.readValue(Int::class.java.classLoader) as? Int
        reservationTime = parcel.readString()
        unavailableStatus = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        description = parcel.readString()
        notice = parcel.readString()
        inviteRewardAmount = parcel.readValue(Double::class.java.classLoader) as? Double
        // These last three were written with writeInt and writeDouble, without a null tag, so they
        // must be read the same way.
        supportGroup = parcel.readInt()
        price = parcel.readDouble()
        buyCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cover)
        parcel.writeString(goodsImage)
        parcel.writeInt(goodsId)
        parcel.writeInt(merchantId)
        parcel.writeString(name)
        parcel.writeString(originalPrice)
        parcel.writeString(singlePrice)
        parcel.writeString(groupPrice)
        // writeValue lets the nullable boxed fields carry null through the parcel.
        parcel.writeValue(todaySold)
        parcel.writeValue(tobeUsed)
        parcel.writeValue(totalUsed)
        parcel.writeValue(totalSold)
        parcel.writeValue(tobeGroup)
        parcel.writeValue(tobeSold)
        parcel.writeString(availableStatus)
        parcel.writeValue(beginTime)
        parcel.writeString(desc)
        parcel.writeValue(endTime)
        parcel.writeValue(groupNum)
        parcel.writeString(returnable)
        parcel.writeValue(purchaseLimit)
        parcel.writeString(reservationTime)
        parcel.writeString(unavailableStatus)
        parcel.writeValue(status)
        parcel.writeString(description)
        parcel.writeString(notice)
        parcel.writeValue(inviteRewardAmount)
        parcel.writeInt(supportGroup)
        parcel.writeDouble(price)
        parcel.writeInt(buyCount)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CouponGoods> {
        override fun createFromParcel(parcel: Parcel): CouponGoods = CouponGoods(parcel)

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CouponGoods?> = arrayOfNulls(size)
    }
}
