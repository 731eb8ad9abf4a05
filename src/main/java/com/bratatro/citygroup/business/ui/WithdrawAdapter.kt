/*
 * Binds withdrawal records to list rows: the payout channel label, the formatted amount, the
 * application time and a status line whose text, colour and review time depend on the record's
 * status. addNewData serves paged loading; it appends each batch unless waitRefresh was set, in
 * which case that batch replaces the whole list.
 */
package com.bratatro.citygroup.business.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.finance.WithdrawRecord
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils

class WithdrawAdapter: BaseQuickAdapter<WithdrawRecord, BaseViewHolder>(R.layout.item_withdraw_record) {
    /**
     * Set by the caller before reloading from the first page; the next addNewData clears it and
     * replaces the list instead of appending.
     */
    var waitRefresh:Boolean = false
    override fun convert(helper: BaseViewHolder, item: WithdrawRecord) {
        helper.setText(R.id.tv_withdraw_type, getType(item.accountType))
                .setText(R.id.tv_withdraw_amount, MoneyTextUtil.getMoneyText(item.amount))
                .setText(R.id.tv_withdraw_date, "申请：${TimeUtils.millis2String(item.createTime?.toLong()?:0,"MM-dd HH:mm")}")
        getOperStatus(helper, item)
    }

    private fun getOperStatus(helper: BaseViewHolder,  item:WithdrawRecord) {
        val status = helper.getView<TextView>(R.id.tv_withdraw_status)
        val opera = helper.getView<TextView>(R.id.tv_withdraw_opera_date)
        // Status 0 is a pending payout request and 2 is rejected; every other value, unknown ones
        // included, is shown as approved.
        when(item.status){
            0-> {
                status.text = "申请打款"
                status.setTextColor(Color.parseColor("#6978e6"))
                // Rows are recycled, so the other branches have to set the review-time view
                // visible again after this one hides it.
                opera.visibility = View.GONE
            }
            2->{
                status.text = "已驳回"
                status.setTextColor(Color.parseColor("#8d8d8d"))
                opera.visibility = View.VISIBLE
                opera.text = "驳回：${TimeUtils.millis2String(item.reviewTime?.toLong()?:0,"MM-dd HH:mm")}"
            }
            else->{
                status.text = "已通过"
                status.setTextColor(Color.parseColor("#f65077"))
                opera.visibility = View.VISIBLE
                opera.text = "通过：${TimeUtils.millis2String(item.reviewTime?.toLong()?:0,"MM-dd HH:mm")}"
            }
        }
    }

    fun addNewData(newData: List<WithdrawRecord>) {
        if (waitRefresh) {
            waitRefresh = false
            setNewData(newData)
        } else {
            super.addData(newData)
        }
    }

    /**
     * An account type outside the three constants defined on WithdrawActivity gives an empty
     * label.
     */
    private fun getType(type:Int):String {
        return when(type){
            WithdrawActivity.ACCOUNT_TYPE_ALIPAY->"提现至支付宝"
            WithdrawActivity.ACCOUNT_TYPE_WECHAT->"提现至微信"
            WithdrawActivity.ACCOUNT_TYPE_BANK->"提现至银行账户"
            else->""
        }
    }
}
