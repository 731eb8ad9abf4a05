/*
 * Binds coupon goods rows for management: counts with a smaller unit character, prices, a sale
 * status label and the cover image. Edit and off-sale taps go to the child-click listener. Goods
 * with supportGroup 1 show the group fields, and other goods hide them and relabel the single
 * price.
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
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.ConvertUtils

class ManagerGoodsAdapter : BaseLiveQuickAdapter<CouponGoods, BaseViewHolder>(R.layout.item_manager_goods_list) {
    private val unitTextSize = ConvertUtils.dp2px(10f)

    override fun convert(helper: BaseViewHolder, item: CouponGoods) {
        helper.setText(R.id.tv_name, item.name ?: "")
            .setText(R.id.tv_surplus_use, appendUnit(item.tobeUsed))
            .setText(R.id.tv_used, appendUnit(item.totalUsed))
            .setText(R.id.tv_to_be_spelled, appendUnit(item.tobeGroup))
            .setText(R.id.tv_retail_price, MoneyTextUtil.getText(item.groupPrice?.toDoubleOrNull() ?: 0.0))
            .setText(R.id.tv_discounted_sales, MoneyTextUtil.getText(item.singlePrice?.toDoubleOrNull() ?: 0.0))
            .setText(R.id.tv_off_sale, if (item.status == 1) "下架" else "恢复上架")
            .setText(R.id.tv_goods_state, getStatusString(item) ?: "")
            .setGone(R.id.tv_goods_state, getStatusString(item) != null)
            .addOnClickListener(R.id.tv_editor)
            .addOnClickListener(R.id.tv_off_sale)
        // When supportGroup is 1, the group fields stay visible and the single price is titled
        // retail price; otherwise those fields are gone and the discount title is used.
        helper.setGone(R.id.tv_to_be_spelled_title, item.supportGroup == 1)
            .setGone(R.id.tv_retail_price, item.supportGroup == 1)
            .setGone(R.id.tv_retail_price_title, item.supportGroup == 1)
            .setGone(R.id.tv_to_be_spelled, item.supportGroup == 1)
            .setText(R.id.tv_discounted_sales_title, if (item.supportGroup == 1) R.string.retail_price else R.string.discount_sale_price_with)
        val options = RequestOptions()
            .centerCrop()
            .error(R.drawable.image_load_failed)
            .placeholder(R.drawable.image_placeholder)
        Glide.with(mContext)
            .load(item.cover ?: "")
            .apply(options)
            .into(helper.getView<ImageView>(R.id.iv_photo))
    }

    private fun getStatusString(data: CouponGoods): String? {
        return when {
            data.status == 1 -> null
            data.status == 0 -> "已下架"
            else -> null
        }
    }

    private fun appendUnit(count: Int?): CharSequence {
        // A null count shows as 0; only the last character, the unit, gets the smaller absolute
        // size.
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
