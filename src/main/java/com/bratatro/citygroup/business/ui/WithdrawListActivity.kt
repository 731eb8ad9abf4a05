/*
 * Shows a paged list of withdrawal records by wiring a WithdrawAdapter to a WithdrawListViewModel.
 * Pull-to-refresh and load-more requests go to the view model. Its refreshState LiveData drives
 * the refresh spinner and the adapter's load-more footer, and each recordList value is handed to
 * the adapter through addNewData. viewModel is lateinit and is only set in initViewModel, so
 * initView must run before initAction uses it.
 */
package com.bratatro.citygroup.business.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.viewmodel.WithdrawListViewModel

import kotlinx.android.synthetic.main.activity_withdraw_list.*

/**
 * 提现记录列表
 */
class WithdrawListActivity : BaseActivity() {

    private val adapter: WithdrawAdapter = WithdrawAdapter()
    private lateinit var viewModel: WithdrawListViewModel

    override fun init() {
        // The layout is set before the base init runs, so recycler_view and refresh_layout resolve
        // during the setup that follows.
        setContentView(R.layout.activity_withdraw_list)
        super.init()
    }

    override fun initView() {
        initToolbar(getString(R.string.withdraw_record))
        initViewModel()
    }

    override fun initAction() {
        adapter.bindToRecyclerView(recycler_view)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            viewModel.requestLoadMore()
        }, recycler_view)
        refresh_layout.setOnRefreshListener {
            viewModel.refresh()
        }

        viewModel.refreshState.observe(this, Observer {
            if (it != null) {
                // The spinner shows only while the status is REFRESH; every other status,
                // load-more ones included, hides it.
                refresh_layout.isRefreshing = it == Status.REFRESH
                when (it) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.waitRefresh = true
                    }
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreComplete()
                    Status.LOAD_MORE_END -> adapter.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreFail()
                }
            }
        })

        viewModel.recordList.observe(this, Observer {
            if (it != null) {
                adapter.addNewData(it)
            }
        })
        // Starts the first load once both observers are registered, so its results reach the
        // adapter.
        viewModel.refreshData(null, null)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this,
                object : ViewModelProvider.Factory {
                    // The factory ignores modelClass and always builds a WithdrawListViewModel, so
                    // the unchecked cast only holds for that class.
                    override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                            WithdrawListViewModel(BaseApplication.getInstance()) as T
                }).get(WithdrawListViewModel::class.java)
    }
}
