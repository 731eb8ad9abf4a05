package com.bratatro.citygroup.business.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * An adapter fed by a paged LiveData: after a refresh the next page replaces the list, other
 * pages are appended.
 */
abstract class BaseLiveQuickAdapter<T, K : BaseViewHolder>(layoutResId: Int) : BaseQuickAdapter<T, K>(layoutResId) {

    private var waitRefresh = false

    /** When set, the next addNewData call replaces the whole list; the flag is then cleared. */
    fun setWaitRefresh(waitRefresh: Boolean) {
        this.waitRefresh = waitRefresh
    }

    fun addNewData(newData: List<T>) {
        if (waitRefresh) {
            // Cleared before the list is replaced, so only the first page after a refresh replaces
            // and later pages append.
            waitRefresh = false
            // A copy, so the adapter owns its own mutable list and the caller's list is never
            // changed by later appends.
            setNewData(newData.toMutableList())
        } else {
            addData(newData)
        }
    }
}
