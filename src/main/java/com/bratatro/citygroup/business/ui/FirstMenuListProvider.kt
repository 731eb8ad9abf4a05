/*
 * Supplies the first-level business type list, returning a new, empty ArrayList on each call.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.data.model.MenuType

// 经营种类 一级列表
internal object FirstMenuListProvider : Function0<ArrayList<MenuType>> {
    override fun invoke(): ArrayList<MenuType> {
        return arrayListOf()
    }
}
