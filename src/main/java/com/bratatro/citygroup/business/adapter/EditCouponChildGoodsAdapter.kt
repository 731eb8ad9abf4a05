/*
 * Binds one editable goods row per CouponChildGoods and writes each edit back into the bound item,
 * setting its hasEdit flag. On every bind, the watchers left from the row's previous item come off
 * first. The fields are then filled from the new item, and new watchers go on last, so filling the
 * fields marks nothing as edited. addWatcher and removeWatcher keep each field's current watcher
 * in its tag so that it can be taken off later.
 */
package com.bratatro.citygroup.business.adapter

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.CouponChildGoods
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil

class EditCouponChildGoodsAdapter : BaseQuickAdapter<CouponChildGoods, BaseViewHolder>(R.layout.item_edit_coupon_child_goods) {

    /**
     * One filter array is shared by the price field of every row; LengthFilter(10) caps the text
     * at 10 characters.
     */
    private val filters = arrayOf<InputFilter>(EditTextUtil.SignedDecimalFilter(false, 1), InputFilter.LengthFilter(10))

    @SuppressLint("CheckResult")
    override fun convert(helper: BaseViewHolder, item: CouponChildGoods) {
        // A reused row still has the watchers of the item it showed before: they come off first,
        // so neither the texts set below nor later edits write into that item.
        listOf(R.id.et_goods_name, R.id.et_goods_count, R.id.et_goods_price).forEach { helper.getView<EditText>(it).removeWatcher() }
        // The count field is blank when showQuantity is null or 1, so a stored 3 shows as "3" and
        // a stored 1 as nothing. The delete icon is hidden only for a lone row at position 0: with
        // two items, both rows show it.
        helper.setText(R.id.et_goods_name, item.name ?: "")
            .setText(R.id.et_goods_count, if (item.showQuantity == null || item.showQuantity == 1) "" else item.showQuantity.toString())
            .setText(R.id.et_goods_price, item.price?.toString() ?: "")
            .addOnClickListener(R.id.iv_delete_item)
            .setVisible(R.id.iv_delete_item, helper.layoutPosition != 0 || data.size > 1)
        // Watchers go on only after the texts above are set; if they went on earlier, the bind
        // itself would set hasEdit.
        helper.getView<EditText>(R.id.et_goods_name).addWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                item.hasEdit = true
                item.name = if (s == null || s.isEmpty()) {
                    null
                } else {
                    s.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        helper.getView<EditText>(R.id.et_goods_count).addWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                item.hasEdit = true
                // toInt throws on text like "12a" or on a number past Int range like
                // "99999999999", and either case leaves quantity null.
                try {
                    item.quantity = if (s == null || s.isEmpty()) {
                        null
                    } else {
                        s.toString().toInt()
                    }
                } catch (e: Exception) {
                    item.quantity = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        helper.getView<EditText>(R.id.et_goods_price).filters = filters
        helper.getView<EditText>(R.id.et_goods_price).addWatcher(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                item.hasEdit = true
                try {
                    item.price = if (s == null || s.isEmpty()) {
                        null
                    } else {
                        s.toString().toDoubleOrNull() ?: 0.0
                    }
                } catch (e: Exception) {
                    item.price = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }
}

/** Takes off the watcher that addWatcher put on this field at the row's last bind. */
internal fun EditText.removeWatcher() = removeTextChangedListener(tag as TextWatcher?)

/** Adds the watcher and keeps it in the field's tag, so the row's next bind can take it off. */
internal fun EditText.addWatcher(watcher: TextWatcher) {
    // The tag holds only the latest watcher, and removeWatcher casts the tag to TextWatcher. So
    // the tag must hold nothing else, and two addWatcher calls without a removeWatcher between
    // them leave the first watcher on.
    tag = watcher
    addTextChangedListener(watcher)
}
