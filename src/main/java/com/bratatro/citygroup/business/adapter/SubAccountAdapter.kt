/*
 * Shows each sub-account's phone number and registers clicks on its reset-password and delete
 * buttons, which the adapter reports through its item-child click listener for that row.
 */
package com.bratatro.citygroup.business.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.SubAccount

/**
 * @fileName SubAccountAdapter.kt
 */
class SubAccountAdapter :
        BaseLiveQuickAdapter<SubAccount, BaseViewHolder>(R.layout.item_sub_account) {

    override fun convert(helper: BaseViewHolder?, item: SubAccount?) {
        helper?.setText(R.id.tv_phone, item?.phone)
        helper?.addOnClickListener(R.id.tv_reset_password)
                ?.addOnClickListener(R.id.tv_delete)

    }
}
