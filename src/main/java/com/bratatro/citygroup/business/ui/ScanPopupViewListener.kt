/*
 * Fills the scan-result popup's views from a coupon order and wires its confirm button back to the
 * owning ScanCheckActivity. An order that is null or has no goods shows the invalid notice, and
 * its button closes activity.popupScan. Otherwise the first goods entry and the order's count and
 * status are rendered, with activity helpers producing the formatted time, description and status
 * text.
 */
package com.bratatro.citygroup.business.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.utilitie.GlideApp
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.bratatro.citygroup.business.widgets.easypopup.EasyPopup

class ScanPopupViewListener(
    private val activity: ScanCheckActivity,
    private val order: CouponOrder?
) : EasyPopup.OnViewListener {
    override fun initViews(view: View, popup: EasyPopup?) {
        // The early return keeps the code below from reading orderGoodsDetails[0] on an empty
        // list.
        if (order == null || order.orderGoodsDetails.isEmpty()) {
            view.findViewById<TextView>(R.id.tv_invalid).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.btn_confirm)?.run {
                text = activity.getString(R.string.reset_input)
                setOnClickListener { activity.popupScan.dismiss() }
            }
            return
        }

        // Only the first goods entry is shown.
        val goods = order.orderGoodsDetails[0]

        /*************************  "订单信息"部分（订单详情） ********************/
        // “无效订单”的文本框
        view.findViewById<TextView>(R.id.tv_invalid).visibility = View.GONE /* 有效订单，将此项隐藏 */

        // 商品图片
        view.findViewById<ImageView>(R.id.iv_goods_img)?.let {
            // A null image URL becomes an empty string, so load() always receives a String.
            GlideApp.with(activity).load(goods.goodsImage ?: "").simpleOptions().into(it)
        }

        // 商品名称
        view.findViewById<TextView>(R.id.tv_goods_name)?.run { text = goods.name ?: "" }

        // 使用时间
        view.findViewById<TextView>(R.id.tv_use_time)?.run {
            text = activity.getReservationTimeString(goods)
        }

        // 说明文字
        view.findViewById<TextView>(R.id.tv_desc)?.run {
            text = activity.getGoodsDis(goods)
            // The view is hidden when the activity returns empty text, so no blank description row
            // is left.
            visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // 单价
        view.findViewById<TextView>(R.id.tv_price)?.let {
            it.text = MoneyTextUtil.getText(goods.price)
        }

        // 购买数量
        view.findViewById<TextView>(R.id.tv_count)?.run { text = order.buyCount.toString() }

        // 使用时间
        view.findViewById<TextView>(R.id.tv_use_time)?.run {
            text = activity.getReservationTimeString(goods)
        }

        // 状态
        view.findViewById<TextView>(R.id.tv_status)?.let {
            // 0表示可使用 时  不显示 状态，非0 时显示
            if (0 != order.status) {
                it.visibility = View.VISIBLE
                // A null status string from the activity falls back to empty text.
                it.text = activity.getStatusString(order) ?: ""
            } else {
                it.visibility = View.GONE
            }
        }

        // 确认核销按钮
        view.findViewById<Button>(R.id.btn_confirm)?.apply {
            // Example: status 0 gives the confirm-consume label, and a click calls
            // activity.confirmUse(). Status 2 gives the back label, and a click only dismisses
            // popupScan.
            text = if (0 == order.status) activity.getString(R.string.confirm_consume)
                    else activity.getString(R.string.back)

            setOnClickListener {
                if (0 == order.status) {  // 0表示可使用
                    activity.confirmUse()
                } else {
                    activity.popupScan.dismiss()
                }
            }
        }
    }
}
