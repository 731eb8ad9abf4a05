/*
 * Binds an income list in which MONTH rows summarise a month and DAY rows summarise a day, each
 * with check counts, new-user counts, income and expenditure. MONTH is the type passed to
 * FullSpanUtil when the adapter and each view attach. addNewData appends pages unless waitRefresh
 * asks for a full replacement.
 */
package com.bratatro.citygroup.business.adapter

import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.oubowu.stickyitemdecoration.FullSpanUtil

class IncomeListAdapter : BaseMultiItemQuickAdapter<IncomeMultiple, BaseViewHolder>(null) {

    init {
        addItemType(IncomeMultiple.MONTH, R.layout.item_income_month_title)
        addItemType(IncomeMultiple.DAY, R.layout.item_income_day_list)
    }

    override fun convert(helper: BaseViewHolder, item: IncomeMultiple) {
        when (item.itemType) {
            IncomeMultiple.MONTH -> {
                // A null month or day label shows as empty text; counts are written as plain
                // integers.
                helper.setText(R.id.tv_month, item.itemInfo.month ?: "")
                    .setText(R.id.tv_used_user_number, item.itemInfo.monthCheckNum.toString())
                    .setText(R.id.tv_income_number, MoneyTextUtil.getNoZeroText(item.itemInfo.monthIncome))
                    .setText(R.id.tv_new_user_number, item.itemInfo.monthNewUserNum.toString())
                    .setText(R.id.tv_giving_intergra_number, MoneyTextUtil.getNoZeroText(item.itemInfo.monthExpenditure))
            }

            IncomeMultiple.DAY -> {
                helper.setText(R.id.tv_income_day, item.itemInfo.dayTime ?: "")
                    .setText(R.id.tv_used_user_number, item.itemInfo.dayCheckNum.toString())
                    .setText(R.id.tv_income_number, MoneyTextUtil.getMoneyText(item.itemInfo.dayIncome, 12, 14))
                    .setText(R.id.tv_new_user_number, item.itemInfo.dayNewUserNum.toString())
                    .setText(R.id.tv_giving_intergra_number, MoneyTextUtil.getMoneyText(item.itemInfo.dayExpenditure, 12, 14))
            }
        }
    }

    /**
     * Set before reloading; the next addNewData swaps in its list as the whole data set and resets
     * the flag to false.
     */
    var waitRefresh = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, IncomeMultiple.MONTH)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        FullSpanUtil.onViewAttachedToWindow(holder, this, IncomeMultiple.MONTH)
    }

    /**
     * Without a pending refresh the rows are added after the existing ones, which pages in further
     * data.
     */
    fun addNewData(newData: List<IncomeMultiple>) {
        if (waitRefresh) {
            waitRefresh = false
            setNewData(newData)
        } else
            super.addData(newData)
    }

}
