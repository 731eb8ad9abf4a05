/*
 * Binds coupon goods to list rows, showing the name, three counts with a smaller unit character
 * after each, and the cover image loaded through Glide with placeholder and error drawables.
 */
package com.bratatro.citygroup.business.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.github.carecluse.superutil.ConvertUtils

class HomePagerGoodsAdapter : BaseLiveQuickAdapter<CouponGoods, BaseViewHolder>(R.layout.item_home_goods_list) {
    private val unitTextSize = ConvertUtils.dp2px(10f)

    override fun convert(helper: BaseViewHolder, item: CouponGoods) {
        helper.setText(R.id.tv_name, item.name ?: "")
            .setText(R.id.tv_surplus_use, appendUnit(item.tobeUsed))
            .setText(R.id.tv_used, appendUnit(item.totalUsed))
            .setText(R.id.tv_sale_today, appendUnit(item.todaySold))
        val options = RequestOptions()
            .centerCrop()
            .error(R.drawable.image_load_failed)
            .placeholder(R.drawable.image_placeholder)
        Glide.with(mContext)
            .load(item.cover ?: "")
            .apply(options)
            .into(helper.getView<ImageView>(R.id.iv_photo))
    }

    private fun appendUnit(count: Int?): CharSequence {
        // A null count shows as 0. The span covers only the last character, so for 12 only the
        // unit at index 2 is drawn at 10dp converted to pixels, while the digits keep the view's
        // text size.
        val text = SpannableString("${count ?: 0}份")
        text.setSpan(
            AbsoluteSizeSpan(unitTextSize),
            text.length - 1,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return text
    }
}
