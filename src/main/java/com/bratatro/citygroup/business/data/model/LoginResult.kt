/*
 * Holds a login response: three token strings plus the merchant and the user. It can be passed
 * between Android components as a Parcelable. writeToParcel writes jwtToken, exp, iat, store and
 * user in that order, and the Parcel constructor reads them back in the same order, so the two
 * must change together. A null store or user is written as null and reads back as null. The
 * two-argument constructor sets only store and user, so the token strings stay null.
 */
package com.bratatro.citygroup.business.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator

class LoginResult @JSONCreator constructor() :Parcelable {
    var jwtToken: String? = null
    var exp:String? = null
    var iat: String? = null
    var store: Merchant? = null
    var user:User? = null

    constructor(parcel: Parcel) : this() {
        jwtToken = parcel.readString()
        exp = parcel.readString()
        iat = parcel.readString()
        store = parcel.readParcelable(Merchant::class.java.classLoader)
        user = parcel.readParcelable(User::class.java.classLoader)
    }

    constructor(store: Merchant?, user: User?) : this() {
        this.store = store
        this.user = user
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jwtToken)
        parcel.writeString(exp)
        parcel.writeString(iat)
        parcel.writeParcelable(store, flags)
        parcel.writeParcelable(user, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginResult> {
        override fun createFromParcel(parcel: Parcel): LoginResult {
            return LoginResult(parcel)
        }

        override fun newArray(size: Int): Array<LoginResult?> {
            return arrayOfNulls(size)
        }
    }
}
