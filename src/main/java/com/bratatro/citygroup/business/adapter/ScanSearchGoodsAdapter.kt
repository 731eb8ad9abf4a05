/*
 * Renders a scanned coupon order as one list row: goods title, usable date range, usage-rule
 * description, paid amount, quantity, image and an optional state label. convert combines
 * getReservationTimeString, getGoodsDis and getStatusString. getGoodsDis in turn joins the private
 * availability and unavailability formatters. Descriptions that come back empty, and states that
 * come back null, hide their views instead of showing blank text.
 */
package com.bratatro.citygroup.business.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils

/**
 * @fileName ScanSearchGoodsAdapter.kt
 */
class ScanSearchGoodsAdapter :
        BaseQuickAdapter<CouponOrder, BaseViewHolder>(R.layout.item_scan_goods_list) {

    override fun convert(helper: BaseViewHolder, item: CouponOrder) {
        val name = item.goodsInfo?.name ?: ""
        // setGone(id, visible) shows the view when the flag is true and hides it otherwise. The
        // description therefore appears only when it is non-empty, and the state label appears
        // only for statuses 1 and 2.
        helper.setText(R.id.tv_title, name)
                .setText(R.id.tv_goods_use_time, getReservationTimeString(item))
                .setText(R.id.tv_goods_dis, getGoodsDis(item))
                .setGone(R.id.tv_goods_dis, getGoodsDis(
                        item).isNotEmpty())
                .setText(R.id.tv_sale_price, MoneyTextUtil.getText(
                        item.paymentAmount))
                .setText(R.id.tv_order_number, item.buyCount.toString())
                .setText(R.id.tv_goods_state, getStatusString(item) ?: "")
                .setGone(R.id.tv_goods_state, getStatusString(item) != null)
        // Images are centre-cropped, with image_placeholder shown while loading and
        // image_load_failed on error; a missing URL is passed as an empty string.
        Glide.with(mContext).load(item.goodsInfo?.goodsImage ?: "")
                .apply(RequestOptions().centerCrop().error(R.drawable.image_load_failed).placeholder(
                        R.drawable.image_placeholder)).into(helper.getView<ImageView>(R.id.img_goods))
    }

    /**
     * Joins the availability text and the unavailability text with four spaces, adding the
     * separator only when the first part is non-empty. Example: availableStatus "0,2" with
     * unavailableStatus "1" gives 早市/晚市可用    周末不可用.
     */
    fun getGoodsDis(item: CouponOrder): String {
        val sb = StringBuilder()
        sb.append(getAvailableStatusString(item) ?: "")
        if (sb.isNotEmpty()) {
            sb.append("    ")
        }
        sb.append(getUnavailableStatusString(item) ?: "")
        return sb.toString()
    }

    /**
     * Only consumed (1) and expired (2) map to a label; null tells convert to hide the state view.
     */
    fun getStatusString(item: CouponOrder): String? {
        return when (item.status) {
            1 -> "已消费"
            2 -> "已过期"
            else -> null
        }
    }

    fun getReservationTimeString(item: CouponOrder): String {
        val sb = StringBuilder()
        // Both ends are formatted as yyyy-MM-dd. A missing time becomes 0 millis, which shows the
        // epoch date.
        sb.append(TimeUtils.millis2String(item.goodsInfo?.beginTime ?: 0, "yyyy-MM-dd"))
                .append(" ~ ")
                .append(TimeUtils.millis2String(item.goodsInfo?.endTime ?: 0, "yyyy-MM-dd"))
        return sb.toString()
    }

    /**
     * Builds a slash-separated refund rule by substring matching codes anywhere in returnable,
     * then drops the trailing slash. For example, "0,1" gives 随时退/过期退. Returns null only when
     * goodsInfo or returnable is null.
     */
    private fun getReturnableString(item: CouponOrder): String? {
        if (item.goodsInfo?.returnable == null) {
            return null
        }
        val returnable = item.goodsInfo?.returnable ?: return null
        val builder = StringBuilder()
        if (returnable.contains("0")) {
            builder.append("随时退/")
        }
        if (returnable.contains("1")) {
            builder.append("过期退/")
        }
        if (returnable.contains("2")) {
            builder.append("不可退/")
        }
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }

        return builder.toString()
    }

    /**
     * Uses the same substring matching for meal periods 0, 1 and 2, then appends 可用, so "1" gives
     * 午市可用. A value containing none of the digits yields an empty string, not null.
     */
    private fun getAvailableStatusString(item: CouponOrder): String? {
        if (item.goodsInfo?.availableStatus == null) {
            return null
        }
        val availableStatus = item.goodsInfo?.availableStatus ?: return null
        val builder = StringBuilder()
        if (availableStatus.contains("0")) {
            builder.append("早市/")
        }
        if (availableStatus.contains("1")) {
            builder.append("午市/")
        }
        if (availableStatus.contains("2")) {
            builder.append("晚市/")
        }
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
            builder.append("可用")
        }
        return builder.toString()
    }

    /**
     * Here the whole value must equal one code. "0" means no restriction and gives an empty
     * string. Any other value, including a missing one, gives null, which getGoodsDis treats as
     * empty.
     */
    private fun getUnavailableStatusString(item: CouponOrder): String? {
        val unavailableStatus = item.goodsInfo?.unavailableStatus ?: ""
        return when (unavailableStatus) {
            "0" -> {
                ""
            }
            "1" -> {
                "周末不可用"
            }
            "2" -> {
                "节假日不可用"
            }
            else -> {
                null
            }
        }
    }
}
