/*
 * Carries a user's profile and login token. fastjson builds it through the empty constructor, and
 * Android passes it between components as a Parcelable. The parcel constructor must read fields in
 * the same order that writeToParcel writes them.
 */
package com.bratatro.citygroup.business.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class User @JSONCreator constructor() : Parcelable {
    var uid: Int? = null
    var phone: String? = null
    var realName: String? = null
    var parentId: Int? = null
    var createTime: String? = null
    var updateTime: String? = null
    var token: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this() {
        // writeValue stores a null uid as null, and as? Int keeps it null instead of throwing.
        uid = parcel.readValue(Int::class.java.classLoader) as? Int
        phone = parcel.readString()
        realName = parcel.readString()
        parentId = parcel.readValue(Int::class.java.classLoader) as? Int
        createTime = parcel.readString()
        updateTime = parcel.readString()
        token = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(uid)
        parcel.writeString(phone)
        parcel.writeString(realName)
        parcel.writeValue(parentId)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up that static field to rebuild a User from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
