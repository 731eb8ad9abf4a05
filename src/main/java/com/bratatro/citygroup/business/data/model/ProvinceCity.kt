/*
 * A province built by fastjson, with its cities, that the picker lists by name. The empty defaults
 * keep both fields non-null when the JSON omits them.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator
import com.contrarywind.interfaces.IPickerViewData

/**
 * 省份及其城市 (assets/province.json), shown in the city picker.
 */
class ProvinceCity @JSONCreator constructor() : IPickerViewData {
    var name: String = ""
    var city: List<City> = ArrayList()

    override fun getPickerViewText(): String = name

    class City @JSONCreator constructor() {
        var name: String = ""
    }
}
