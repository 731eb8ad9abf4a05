/*
 * Shows a paged, pull-to-refresh list of income and expenditure entries for a date range, loaded
 * through IncomeDetailListViewModel, with a sticky header container that redraws a list item on
 * top. On start it queries the single day given by the "dayTime" intent extra; afterwards the user
 * picks start and end dates in a shared picker and searches. The view model's refreshState drives
 * the spinner and the adapter's load-more state, while posts feeds rows into the adapter.
 * initAction calls initViewModel first because every listener and observer below uses viewModel.
 */
package com.bratatro.citygroup.business.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.view.View

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.IncomeDetailListAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.viewmodel.IncomeDetailListViewModel
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import com.oubowu.stickyitemdecoration.OnStickyChangeListener
import com.oubowu.stickyitemdecoration.StickyItemDecoration
import kotlinx.android.synthetic.main.act_income_detail_list.*

import java.util.Calendar
import java.util.Date
import kotlin.math.max
import kotlin.math.min

class IncomeDetailListActivity : BaseActivity() {

    private val adapter = IncomeDetailListAdapter()
    /**
     * Lazy, so the intent is read on first use in initAction; the extra holds epoch millis and
     * falls back to the current time when absent.
     */
    private val dayTime: Long by lazy {
        intent.getLongExtra("dayTime", System.currentTimeMillis())
    }

    override fun init() {
        setContentView(R.layout.act_income_detail_list)
        super.init()
    }

    override fun initAction() {
        initViewModel()
        initToolbar(getString(R.string.income_and_expenditure_details))

        // The month label and the date panel both toggle the panel's visibility.
        tv_chose_month.setOnClickListener { showDateDuration() }
        ll_chose_date.setOnClickListener { showDateDuration() }
        // The start and end labels share one picker; isPickerStart tells its callback which label
        // receives the chosen date.
        tv_start_time.setOnClickListener {
            isPickerStart = true
            pickerTimeView.show()
        }
        tv_end_time.setOnClickListener {
            isPickerStart = false
            pickerTimeView.show()
        }

        tv_search.setOnClickListener { searchData() }


        // headHolder wraps the sticky container so adapter.convert can bind an item into it. The
        // callback binds only an index that exists in adapter.data, so index 5 with 3 items is
        // ignored.
        val headHolder = BaseViewHolder(head_container)
        head_container.setDataCallback {
            if (adapter.data.size > it) {
                val data = adapter.data[it]
                adapter.convert(headHolder, data)
            }
        }
        val decoration = StickyItemDecoration(head_container, 1)
        decoration.setOnStickyChangeListener(object : OnStickyChangeListener {
            override fun onInVisible() {
                head_container.reset()
                head_container.visibility = View.GONE
            }

            override fun onScrollable(position: Int) {
                head_container.scrollChild(position)
                val canScrollUp = rv_income.canScrollVertically(-1) // -1 表示上滑
                // At the top of the list the header is made INVISIBLE rather than GONE, so it
                // keeps its layout space while the real first item shows.
                if (!canScrollUp) {
                    head_container.visibility = View.INVISIBLE
                } else {
                    head_container.visibility = View.VISIBLE
                }

            }
        })

        rv_income.addItemDecoration(decoration)
        adapter.bindToRecyclerView(rv_income)

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { viewModel.requestLoadMore() }, rv_income)
        sy_income_refresh.setOnRefreshListener { viewModel.refresh() }
        viewModel.refreshState.observe(this, Observer {
            it?.run {
                // The spinner shows only while the status is REFRESH. Statuses other than the four
                // below change only the spinner.
                sy_income_refresh.isRefreshing = this == Status.REFRESH
                when (this) {
                    Status.REFRESH_SUCCESS -> adapter.waitRefresh = true
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreFail()
                }
            }
        })
        viewModel.posts.observe(this, Observer {
            it?.let {
                adapter.addNewData(it)
                // Load-more is turned off when the loaded rows do not fill the screen.
                adapter.disableLoadMoreIfNotFullPage(rv_income)
            }
        })

        // The first query uses the same yyyy-MM-dd day as both start and end.
        viewModel.refreshData(TimeUtils.millis2String(dayTime, "yyyy-MM-dd"),TimeUtils.millis2String(dayTime,"yyyy-MM-dd"))
    }

    private lateinit var viewModel: IncomeDetailListViewModel

    var isPickerStart = false
    private val pickerTimeView: TimePickerView by lazy {
        val option = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
        option.context = this
        // Only the first three of the six picker fields are enabled, and endDate blocks picking
        // anything after now.
        option.type = booleanArrayOf(true, true, true, false, false, false)
        option.endDate = Calendar.getInstance()
        option.timeSelectListener = OnTimeSelectListener{
            date, v ->
            if (isPickerStart) {
                // The picked Date is kept in the view's tag so searchData can read it back; the
                // text is only for display.
                tv_start_time.tag = date
                tv_start_time.text = TimeUtils.date2String(date, "yyyy-MM-dd")
            } else {
                tv_end_time.tag = date
                tv_end_time.text = TimeUtils.date2String(date, "yyyy-MM-dd")
            }
        }

        TimePickerView(option)
    }

    private fun showDateDuration() {
        ll_chose_date.visibility = if (ll_chose_date.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun searchData() {

        // Both tags must be set, or control falls through to the toast at the end. min and max
        // make the order of picking irrelevant: an end chosen before the start is simply swapped.
        tv_start_time.tag?.run {
            tv_end_time.tag?.run {
                val minTime = min((tv_start_time.tag as Date).time, (tv_end_time.tag as Date).time)
                val maxTime = max((tv_start_time.tag as Date).time, (tv_end_time.tag as Date).time)

                // The range may span at most one calendar month from minTime. If the start is the
                // 10th of a month, the end may be the 10th of the next month but not the 11th.
                Calendar.getInstance().apply {
                    timeInMillis = minTime
                    add(Calendar.MONTH, 1)
                }.run {
                    if (this.timeInMillis < maxTime) {
                        ToastUtils.showShortToast("时间范围不能超过一个月")
                        // run is inline, so this return leaves searchData and skips the query.
                        return
                    }
                }
                ll_chose_date.visibility = View.GONE

                // The month label shows the chosen range as MM/dd-MM/dd.
                tv_chose_month.text = TimeUtils.millis2String(minTime, "MM/dd") + "-" + TimeUtils.millis2String(maxTime, "MM/dd")
                viewModel.refreshData(TimeUtils.millis2String(minTime, "yyyy-MM-dd"), TimeUtils.millis2String(maxTime, "yyyy-MM-dd"))
                return
            }
        }
        ToastUtils.showShortToast("请选择一个时间段")
    }

    private fun initViewModel() {
        // The factory builds the view model from a new FinanceRepository and the application
        // instance. ViewModelProviders keeps the built instance for this activity across
        // configuration changes.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return IncomeDetailListViewModel(FinanceRepository(), BaseApplication.getInstance()) as T
            }
        }).get(IncomeDetailListViewModel::class.java)
    }
}
