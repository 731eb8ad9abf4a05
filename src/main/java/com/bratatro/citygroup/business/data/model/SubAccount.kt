/*
 * Holds a sub-account's ids, phone and role id, with every field defaulted for fastjson.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

data class SubAccount
@JSONCreator constructor(
    var uid: Int = 0,
    var phone: String = "",
    var roleId: Int = 0,
    var parentId: Int = 0,
    var merchantId: Int = 0
)
