/*
 * Pairs an image id, zero by default, with its URL.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class Image @JSONCreator constructor(){
    var imgId = 0
    var url : String? = null
}
