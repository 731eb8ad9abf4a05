/*
 * Lists of images to add and images to delete; either may be null.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class ImgsOper @JSONCreator constructor(){

    var addImgs : List<Image>? = null
    var delImgs : List<Image>? = null
}
