/*
 * Describes a goods-type menu option that may hold child options. A picker lists it by its name,
 * and it can be passed between components as a Parcelable.
 */
package com.bratatro.citygroup.business.data.model

import android.os.Parcel
import android.os.Parcelable

import com.alibaba.fastjson.annotation.JSONCreator
import com.contrarywind.interfaces.IPickerViewData

/**
 * 商品类型 菜单 选项
 * */
class MenuType @JSONCreator constructor() : IPickerViewData, Parcelable {
    var name: String? = null
    var labelId: Int = 0
    var childlabels: ArrayList<MenuType>? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        labelId = parcel.readInt()
    }

    /**
     * A null name shows as empty text in the picker.
     */
    override fun getPickerViewText(): String {
        return name?:""
    }

    /**
     * Only name and labelId go into the parcel. childlabels is not written, so a copy rebuilt from
     * a parcel always has null childlabels.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(labelId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuType> {
        override fun createFromParcel(parcel: Parcel): MenuType {
            return MenuType(parcel)
        }

        override fun newArray(size: Int): Array<MenuType?> {
            return arrayOfNulls(size)
        }
    }
}
