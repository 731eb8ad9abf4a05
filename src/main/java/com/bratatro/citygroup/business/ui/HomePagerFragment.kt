/*
 * Shows a list of goods under a header of daily figures, feeding a HomeViewModel's live data into
 * a paged, pull-to-refresh RecyclerView adapter. initViews calls registerEvent and inflates the
 * layout. initData reads contentView, binds the adapter, attaches the header and observes every
 * view-model stream before asking for the first data. Pull-to-refresh, load-more, goods-change
 * events and returning activities all route back to view-model refresh or load calls. Their
 * results return through the observers to the adapter and the header.
 */
package com.bratatro.citygroup.business.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.HomePagerGoodsAdapter
import com.bratatro.citygroup.business.base.BaseLazyFragment
import com.bratatro.citygroup.business.eventbus.GoodsChangedEvent
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.bratatro.citygroup.business.viewmodel.HomeViewModel
import kotlinx.android.synthetic.main.fgt_home_pager.view.*
import kotlinx.android.synthetic.main.item_home_head_view.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomePagerFragment : BaseLazyFragment() {

    private val adapter = HomePagerGoodsAdapter()

    /**
     * Inflated on first use, with the RecyclerView passed only for layout params; as the adapter's
     * header, it is what the income observers write into.
     */
    private val headView by lazy {
        LayoutInflater.from(context).inflate(R.layout.item_home_head_view, contentView?.rv_home_pager, false)
    }
    /**
     * Scoped to this fragment, so every access returns the same HomeViewModel and its observed
     * streams.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(HomeViewModel::class.java) }

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        registerEvent()
        return inflater.inflate(R.layout.fgt_home_pager, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        adapter.bindToRecyclerView(contentView?.rv_home_pager)
        adapter.addHeaderView(headView)
        contentView?.iv_scan?.setOnClickListener {
            // Request code 10 is matched in onActivityResult, where an OK result triggers a plain
            // refresh.
            startActivityForResult(Intent(context, ScanCheckActivity::class.java), 10)
        }
        headView.setOnClickListener {
            startActivity(Intent(context, IncomeListActivity::class.java))
        }
        headView.tv_order_statistics.setOnClickListener(null)
        //数据更新监听
        viewModel.posts.observe(this, Observer {
            if (it != null) adapter.addNewData(it)
        })
        //刷新监听
        viewModel.refreshState.observe(this, Observer {
            if (it != null) {
                // The spinner shows only while the status is REFRESH; every other status hides it,
                // so REFRESH_SUCCESS both stops the spinner and flags the adapter.
                contentView?.sf_refresh?.isRefreshing = it == Status.REFRESH
                when (it) {
                    Status.REFRESH_SUCCESS -> adapter.setWaitRefresh(true)
                    Status.LOAD_MORE_END -> adapter.loadMoreEnd()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreFail()
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreComplete()
                    else -> {
                    }
                }
            }
        })
        //网络监听
        viewModel.networkState.observe(this, Observer {
            // Every emission, including null, reaches NetworkError.error, with a throwable that
            // may be null.
            NetworkError.error(context, it?.throwable)
        })
        viewModel.income.observe(this, Observer {
            it?.apply {
                headView.tv_amount_used.text = dayCheckNum.toString()
                headView.tv_income.text = MoneyTextUtil.getMoneyText(dayIncome, 14, 22)
                // Only positive counts get a sign: 3 shows "+3", 0 shows "0" and -2 shows "-2".
                headView.tv_store_new_customers.text = "${if (dayNewUserNum > 0) "+" else ""}${dayNewUserNum}"
                headView.tv_expenses_bounty.text = MoneyTextUtil.getMoneyText(dayExpenditure, 14, 22)
            }
        })
        viewModel.incomeNetworkState.observe(this, Observer {
            if (it?.status == Status.FAILED) {
                // On a failed income load the header shows zeros instead of keeping figures from
                // an earlier load.
                headView.tv_amount_used.text = "0"
                headView.tv_income.text = MoneyTextUtil.getMoneyText(0.0, 14, 22)
                headView.tv_store_new_customers.text = "0"
                headView.tv_expenses_bounty.text = MoneyTextUtil.getMoneyText(0.0, 14, 22)
            }
            NetworkError.error(context, it?.throwable)
        })
        //分页监听
        adapter.setOnLoadMoreListener({
            viewModel.loadMore()
        }, contentView?.rv_home_pager)
        //商品点击监听
        adapter.setOnItemClickListener { _, _, position ->
            startActivityForResult(Intent(activity, OrderStatisticsActivity::class.java).putExtra("goods", adapter.data[position]), 20)
        }
        //下拉刷新监听
        contentView?.sf_refresh?.setOnRefreshListener {
            viewModel.refresh()
        }
        viewModel.requestData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsChanged(event: GoodsChangedEvent) {
        event.goods?.apply {
            // Finds the first loaded item whose goodsId matches the changed goods.
            adapter.data.mapIndexed { index, couponGoods -> index to couponGoods }
                    .firstOrNull { it.second.goodsId == goodsId }
                    ?.let {
                        // The edited fields are copied into the existing item in place before the
                        // list is redrawn; the return leaves onGoodsChanged, so a matched item
                        // never causes a reload.
                        it.second.name = name
                        it.second.cover = cover
                        it.second.groupPrice = groupPrice
                        it.second.tobeGroup = tobeGroup
                        it.second.singlePrice = singlePrice
                        it.second.supportGroup = supportGroup
                        adapter.notifyDataSetChanged()
                        return
                    }
        }
        // Reached when no item matched or the event had no goods; only the null case reloads, so
        // an event for an unloaded goodsId changes nothing.
        if (event.goods == null) {
            viewModel.refresh()
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled scan or detail screen, leave the list
     * untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            viewModel.refresh()
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            viewModel.refreshAllPage()
        }
    }
}
