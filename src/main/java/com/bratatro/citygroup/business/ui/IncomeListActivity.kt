/*
 * Shows a paged list of income records grouped under month headers, with a month picker,
 * pull-to-refresh and load-more. initAction wires the views to an IncomeListViewModel built by a
 * local factory. Picking a month, pulling down or scrolling to the end calls into the view model,
 * and its two LiveData streams, refreshState and posts, drive the refresh spinner, the adapter's
 * load-more state and the rows. A sticky container shows a copy of the month header now at the
 * top, bound through the adapter's own convert. initViewModel runs first in initAction, before any
 * listener can use viewModel.
 */
package com.bratatro.citygroup.business.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.view.View

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.IncomeListAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.data.model.finance.IncomeMultiple
import com.bratatro.citygroup.business.repository.FinanceRepository
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.viewmodel.IncomeListViewModel
import com.github.carecluse.superutil.TimeUtils
import com.oubowu.stickyitemdecoration.OnStickyChangeListener
import com.oubowu.stickyitemdecoration.StickyHeadContainer
import com.oubowu.stickyitemdecoration.StickyItemDecoration
import kotlinx.android.synthetic.main.act_income_list.*

import java.util.Calendar
import java.util.Date

class IncomeListActivity: BaseActivity(){

    private lateinit var viewModel: IncomeListViewModel

    override fun init() {
        setContentView(R.layout.act_income_list)
        super.init()
    }

    private val adapter = IncomeListAdapter()

    /**
     * Built lazily on the first tap, after viewModel exists. Only year and month columns are
     * enabled, and endDate stops the picker at the current month. The chosen date is sent to
     * refreshData as a four-digit year, a dash and a two-digit month.
     */
    private val pickerMonthView: TimePickerView by lazy {
        val opts = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
        opts.context = this
        opts.type = booleanArrayOf(true, true, false, false, false, false)
        opts.endDate = Calendar.getInstance()
        opts.timeSelectListener = object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                viewModel.refreshData(TimeUtils.date2String(date, "yyyy-MM"))
            }
        }
        return@lazy TimePickerView(opts)
    }

    override fun initAction() {
        initViewModel()
        initToolbar(getString(R.string.income_statistics))
        tv_chose_month.setOnClickListener {
            pickerMonthView.show()
        }
        // Wrapping the container in a view holder lets adapter.convert bind a list item into the
        // sticky header as if it were a row.
        val headHolder =
            BaseViewHolder(head_container)

        head_container.setDataCallback(object : StickyHeadContainer.DataCallback {
            override fun onDataChange(position: Int) {//position 指向当前悬浮的头布局的第一个子View的位置
                // 头部布局数据进行绑定
                if(position < adapter.data.size) {
                    val data = adapter.data[position]

                    adapter.convert(headHolder, data)
                }
            }
        })
        // Only items whose type is IncomeMultiple.MONTH become sticky headers.
        val itemDecoration = StickyItemDecoration(head_container, IncomeMultiple.MONTH)

        // 监听吸顶和非吸顶状态的切换（非吸顶-顶部有其他布局；吸顶时-直接吸住顶部），吸顶时可以让其他Header隐藏
        itemDecoration.setOnStickyChangeListener(object : OnStickyChangeListener {
            override fun onInVisible() {//滑动状态变为不可见的时候回调
                head_container.reset()
                head_container.visibility = View.GONE
            }

            override fun onScrollable(position: Int) {//从不可见变为可见状态的时候回调
                head_container.scrollChild(position)
                // 头部不可见；并且非吸顶
                if(!rv_income.canScrollVertically(-1)){
                    head_container.visibility = View.INVISIBLE
                }else{
                    head_container.visibility = View.VISIBLE
                }
            }
        })
        rv_income.addItemDecoration(itemDecoration)
        adapter.bindToRecyclerView(rv_income)
        // The next page arrives through the posts observer below, not from this call.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                viewModel.requestLoadMore()
            }
        }, rv_income)

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // If the tapped item or its itemInfo is null, dayTime is sent as null.
                startActivity(
                    Intent(this@IncomeListActivity, IncomeDetailListActivity::class.java)
                    .putExtra("dayTime", this@IncomeListActivity.adapter.getItem(position)?.itemInfo?.day)
                )
            }
        })

        sy_income_refresh.setOnRefreshListener { viewModel.refresh() }
        viewModel.refreshState.observe(this, Observer { state ->
            if(state == null) return@Observer
            // The spinner shows only while the state is REFRESH, so every other state hides it.
            sy_income_refresh.isRefreshing = state === Status.REFRESH
            when(state){
                // A finished refresh only sets waitRefresh here; the rows change when posts emits.
                Status.REFRESH_SUCCESS -> adapter.waitRefresh = true
                Status.LOAD_MORE_SUCCESS -> adapter.loadMoreComplete()
                Status.LOAD_MORE_END -> adapter.loadMoreEnd()
                Status.LOAD_MORE_FAILED -> adapter.loadMoreFail()
            }
        })
        viewModel.posts.observe(this, Observer {list ->
            if(list != null){
                adapter.addNewData(list)
            }
            // Runs even when the list is null, so load-more is turned off while the rows do not
            // fill the screen.
            adapter.disableLoadMoreIfNotFullPage(rv_income)
        })
        // The first load passes null as the month.
        viewModel.refreshData(null)
    }


    private fun initViewModel(){
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory{
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and always returns an IncomeListViewModel through
                // an unchecked cast.
                return IncomeListViewModel(FinanceRepository(), BaseApplication.getInstance()) as T
            }
        }).get(IncomeListViewModel::class.java)
    }
}
