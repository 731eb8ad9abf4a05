/*
 * Supplies the nested second-level business type lists, returning a new, empty outer list on each
 * call.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.data.model.MenuType

// 经营种类 二级列表
internal object SecondMenuListProvider : Function0<ArrayList<ArrayList<MenuType>>> {
    override fun invoke(): ArrayList<ArrayList<MenuType>> {
        return arrayListOf()
    }
}
