/*
 * Binds a two-level income list in which type 1 rows are day summaries and type 2 rows are single
 * transactions. FullSpanUtil gets type 1 when the adapter and each view attach, so summary rows
 * can span the full width. addNewData either appends a page or, after waitRefresh is set, replaces
 * the whole list.
 */
package com.bratatro.citygroup.business.adapter

import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.github.carecluse.superutil.TimeUtils
import com.oubowu.stickyitemdecoration.FullSpanUtil

class IncomeDetailListAdapter : BaseMultiItemQuickAdapter<IncomeMultiple, BaseViewHolder>(null) {

    init {
        addItemType(1, R.layout.item_income_day_title)
        addItemType(2, R.layout.item_income_detail_list)
    }

    override fun convert(helper: BaseViewHolder, item: IncomeMultiple) {
        when (item.itemType) {
            // Day summary row: order counts with a unit suffix and money texts; the platform
            // subsidy row is visible only when the subsidy is above 0.
            1 -> {
                helper
                    .setText(R.id.tv_month, item.itemInfo.dayTime)
                    .setText(R.id.tv_single_buy_number, "${item.itemInfo.singleOrderNum}单")
                    .setText(R.id.tv_group_buy_number, "${item.itemInfo.groupOrderNum}单")
                    .setText(R.id.tv_goods_money, MoneyTextUtil.getMoneyText(item.itemInfo.dayIncome, 10, 12))
                    .setText(R.id.tv_platform_subsidy, MoneyTextUtil.getMoneyText(item.itemInfo.platformSubsidy, 10, 12))
                    .setGone(R.id.ll_platform_subsidy, item.itemInfo.platformSubsidy > 0)
            }

            2 -> {
                val data = item.itemInfo
                // The time comes from epoch millis as HH:mm:ss. Type 2 entries get no
                // consume-count suffix and a "-" sign, while every other type gets "+".
                helper.setText(R.id.tv_time, TimeUtils.millis2String(data.dateTime, "HH:mm:ss"))
                    .setText(
                        R.id.tv_user, "${data.nickName}" +
                                if (data.type != 2) "（消费${data.consumeCount}次）" else ""
                    )
                    .setText(
                        R.id.tv_dis,
                        when (data.type) {
                            0 -> "[单买]${data.content} X ${data.buyCount}"
                            1 -> "[拼单]${data.content} X ${data.buyCount}"
                            else -> data.content
                        }
                    )
                    .setText(R.id.tv_income_number, (if (data.type != 2) "+" else "-") + MoneyTextUtil.getNoZeroText(data.amount))
            }
        }
    }

    /**
     * When true, the next addNewData call replaces all rows and clears the flag; otherwise new
     * rows are appended.
     */
    var waitRefresh = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, 1)
    }

    fun addNewData(newData: List<IncomeMultiple>) {
        if (waitRefresh) {
            waitRefresh = false
            setNewData(newData)
        } else
            super.addData(newData)
    }

}
