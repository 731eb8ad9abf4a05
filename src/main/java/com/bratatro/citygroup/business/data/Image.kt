/*
 * An image URL with its numeric id, which defaults to 0.
 */
package com.bratatro.citygroup.business.data

import com.alibaba.fastjson.annotation.JSONCreator

class Image @JSONCreator constructor() {
    var url: String? = null
    var imgId: Int = 0
}
