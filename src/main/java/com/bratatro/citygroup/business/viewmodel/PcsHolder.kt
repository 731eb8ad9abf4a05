/*
 * Keeps one shared, lazily created holder for an optional province list.
 */
package com.bratatro.citygroup.business.viewmodel

import com.bratatro.citygroup.business.data.model.Province

class PcsHolder private constructor() {
    /**
     * Stays null until a caller assigns it.
     */
    var provinces: List<Province>? = null

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so only one holder is built.
         */
        val instance by lazy { PcsHolder() }
    }
}
