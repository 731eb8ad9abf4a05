/*
 * Binds each Order row of a goods purchase-statistics list: buyer nickname, payment time,
 * quantity, amount, single or group purchase, and a coloured status label. convert fills the text
 * views. getStatusString both picks the label and recolours the status view of the holder being
 * bound, so it must be called with that holder.
 */
package com.bratatro.citygroup.business.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.Order
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils

/**
 * @fileName OrderStatisticsAdapter.kt
 */
class OrderStatisticsAdapter :
        BaseLiveQuickAdapter<Order, BaseViewHolder>(R.layout.item_order_statistics_user) {

    override fun convert(helper: BaseViewHolder, item: Order) {
        // A null payTime falls back to 0 millis, so the epoch time is shown. A groupId of -1 means
        // single purchase (单买); any other value, including 0, means group purchase (拼团).
        helper.setText(R.id.tv_nick_name, item.nickName)
                .setText(R.id.tv_pay_time, TimeUtils.millis2String(item.payTime ?: 0L))
                .setText(R.id.tv_buy_count, "${item.buyCount}份")
                .setText(R.id.tv_price, MoneyTextUtil.getMoneyText(item.totalAmount))
                .setText(R.id.tv_type, if (item.groupId == -1) "单买" else "拼团")
                .setText(R.id.tv_status, getStatusString(helper, item))
    }

    private fun getStatusString(helper: BaseViewHolder, item: Order): String {
        val tvStatus = helper.getView<TextView>(R.id.tv_status)
        var string = ""

        // Branches are checked in order: statuses 3–5 are cancelled, 2 is consumed, 1 with
        // groupStatus 0 is still grouping, then status 1 or groupStatus 1 is awaiting use. For
        // example, status 1 with groupStatus 1 skips the third branch and shows 待消费. Anything else
        // returns an empty string without changing the colour.
        if (item.status == 3
                || item.status == 4
                || item.status == 5) {
            tvStatus.setTextColor(Color.BLACK)
            string = "已取消"
        } else if (item.status == 2) {
            tvStatus.setTextColor(Color.BLACK)
            string = "已消费"
        } else if (item.status == 1 && item.groupStatus == 0) {
            tvStatus.setTextColor(Color.parseColor("#e15821"))
            string = "拼团中"
        } else if (item.status == 1 || item.groupStatus == 1) {
            tvStatus.setTextColor(Color.parseColor("#59aafe"))
            string = "待消费"
        }
        return string
    }
}
