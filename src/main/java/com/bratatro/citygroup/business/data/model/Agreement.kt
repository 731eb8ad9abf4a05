/*
 * A title-and-content pair; fastjson builds it through the annotated empty constructor, code
 * through the two-argument one.
 */
package com.bratatro.citygroup.business.data.model

import com.alibaba.fastjson.annotation.JSONCreator

class Agreement {
    var title: String? = null
    var content: String? = null

    @JSONCreator
    constructor()

    constructor(title: String?, content: String?) {
        this.title = title
        this.content = content
    }
}
