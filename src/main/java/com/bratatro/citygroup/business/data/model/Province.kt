package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

/**
 * 省市区: a province with its cities and their districts.
 */
class Province @JSONCreator constructor() {
    var name: String? = null
    /**
     * Null when the JSON has no city array; nothing is defaulted here.
     */
    var city: List<City>? = null

    class City @JSONCreator constructor() {
        var name: String? = null
        var area: List<String>? = null
    }
}
