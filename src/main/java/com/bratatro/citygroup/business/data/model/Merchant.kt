/*
 * Describes a merchant: identity, location, contact details, status fields, audit fields, labels
 * and payout accounts. Fastjson fills it through the no-arg constructor, and it can be passed
 * between Android components as a Parcelable. The class is open. The parcel form covers only the
 * properties declared here, and CREATOR always rebuilds a plain Merchant.
 */
package com.bratatro.citygroup.business.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 商户
 * */
open class Merchant @JSONCreator constructor(): Parcelable {

    var merchantId: Int?=null
    var name: String? = null
    var region: String?=null
    var address: String?=null
    var latitude: String?=null
    var longitude:String? = null
    var avatar:String? = null

    /**
     * Writes 25 values in a fixed order, which is not the order the fields are declared in. For
     * example, region is written before name. The Parcel constructor must read every value back in
     * exactly this order, or the fields will shift into each other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the nullable Int fields so that null stays separate from 0.
        // writeInt could not record a null.
        parcel.writeValue(merchantId)
        parcel.writeString(region)
        parcel.writeString(address)
        parcel.writeString(avatar)
        parcel.writeString(businessHours)
        parcel.writeValue(checkStatus)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(name)
        parcel.writeString(contactPhone)
        parcel.writeValue(status)
        parcel.writeString(createBy)
        parcel.writeString(createTime)
        parcel.writeString(updateBy)
        parcel.writeString(updateTime)
        parcel.writeString(qrCode)
        parcel.writeValue(labelId)
        parcel.writeString(firstLabel)
        parcel.writeString(secondLabel)
        parcel.writeString(bdUser)
        parcel.writeString(bankName)
        parcel.writeString(bankAccount)
        parcel.writeString(bankAccountName)
        parcel.writeString(alipayAccount)
        parcel.writeString(alipayAccountName)
    }

    override fun describeContents(): Int {
        return 0
    }

    var businessHours:String?=null
    var checkStatus:Int? = null
    var contactPhone:String? = null
    var status:Int? = null
    var createBy:String?=null
    var createTime:String?=null
    var updateBy:String?=null
    var updateTime:String? = null
    var qrCode:String?=null
    var labelId:Int? = null
    var firstLabel:String?=null
    var secondLabel: String? = null
    var bdUser:String? = null
    var bankName:String? = null
    var bankAccount:String? = null
    var bankAccountName:String? = null
    var alipayAccount:String? = null
    var alipayAccountName:String? = null

    constructor(parcel: Parcel) : this() {
        // readValue gives back the boxed Int or null. The safe cast turns any other type into null
        // too.
        merchantId = parcel.readValue(Int::class.java.classLoader) as? Int
        region = parcel.readString()
        address = parcel.readString()
        avatar = parcel.readString()
        businessHours = parcel.readString()
        checkStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        latitude = parcel.readString()
        longitude = parcel.readString()
        name = parcel.readString()
        contactPhone = parcel.readString()
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        createBy = parcel.readString()
        createTime = parcel.readString()
        updateBy = parcel.readString()
        updateTime = parcel.readString()
        qrCode = parcel.readString()
        labelId = parcel.readValue(Int::class.java.classLoader) as? Int
        firstLabel = parcel.readString()
        secondLabel = parcel.readString()
        bdUser = parcel.readString()
        bankName = parcel.readString()
        bankAccount = parcel.readString()
        bankAccountName = parcel.readString()
        alipayAccount = parcel.readString()
        alipayAccountName = parcel.readString()
    }

    /**
     * createFromParcel always returns a Merchant. A subclass such as RegisterInfo comes back
     * without its own extra fields.
     */
    companion object CREATOR : Parcelable.Creator<Merchant> {
        override fun createFromParcel(parcel: Parcel): Merchant {
            return Merchant(parcel)
        }

        override fun newArray(size: Int): Array<Merchant?> {
            return arrayOfNulls(size)
        }
    }
}
