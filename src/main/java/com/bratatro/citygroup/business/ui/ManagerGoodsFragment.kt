/*
 * Shows a manager's paged list of coupon goods and lets them edit goods, add goods or change a
 * goods item's status. initViews inflates the layout, then initData sets up the toolbar, adapter,
 * pull-to-refresh and LiveData observers before it asks ManagerGoodsViewModel for the first page.
 * Refresh and load-more results come back through refreshState and posts. A status change reports
 * through changeNetworkState and changeResult, and a non-null result posts a GoodsChangedEvent.
 * onGoodsChanged patches the matching row when the event carries goods, and refreshes the whole
 * list when it carries none.
 */
package com.bratatro.citygroup.business.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.ManagerGoodsAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.base.BaseLazyFragment
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.eventbus.GoodsChangedEvent
import com.bratatro.citygroup.business.repository.CouponGoodsRepository
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.viewmodel.ManagerGoodsViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManagerGoodsFragment : BaseLazyFragment() {
    
    private val adapter = ManagerGoodsAdapter()
    
    /**
     * The model is built lazily, on first use in initData, by a factory that pairs a new
     * CouponGoodsRepository with the application instance; the cast to T holds only because
     * ManagerGoodsViewModel is the sole class ever requested.
     */
    private val viewModel: ManagerGoodsViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                ManagerGoodsViewModel(
                    CouponGoodsRepository(),
                    BaseApplication.getInstance()
                ) as T
        }).get(ManagerGoodsViewModel::class.java)
    }
    
    override fun initViews(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        registerEvent()
        return inflater.inflate(R.layout.fgt_manager_goods_list, container, false)
    }
    
    override fun initData() {
        // All toolbar setup, including enabling the options menu, runs only when the layout
        // contains the toolbar.
        contentView?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.findViewById<TextView?>(R.id.tv_title)?.setText(R.string.goods_manager)
            (activity as? AppCompatActivity)?.let {
                it.setSupportActionBar(toolbar)
                it.supportActionBar?.setDisplayShowTitleEnabled(false)
                it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            // This must come after setDisplayHomeAsUpEnabled(true), which installs the up icon;
            // clearing it afterwards hides the arrow.
            toolbar.navigationIcon = null
            setHasOptionsMenu(true)
        }
        
        adapter.bindToRecyclerView(contentView?.findViewById(R.id.rv_manager_goods))
        // Pages past the first are requested here; the outcome reaches the footer through
        // refreshState.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            viewModel.loadMore()
        }, contentView?.findViewById(R.id.rv_manager_goods))
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    // The !! assumes position still indexes a loaded item, otherwise this throws.
                    R.id.tv_editor -> startActivity(
                        Intent(context, EditGoodsActivity::class.java)
                            .putExtra("goodsId", this@ManagerGoodsFragment.adapter.getItem(position)!!.goodsId)
                    )
                    // Only goods with status 1 and a positive pending group count need
                    // confirmation, and a null count counts as 0; for example status 1 with
                    // tobeGroup 3 opens the dialog, while status 1 with tobeGroup null changes the
                    // status at once.
                    R.id.tv_off_sale -> this@ManagerGoodsFragment.adapter.getItem(position)?.let { goods ->
                        if (goods.status == 1
                            && ((goods.tobeGroup ?: 0) > 0)
                        ) {
                            showChangeGoodsStatus(goods, position)
                        } else {
                            viewModel.changeGoodsStatus(goods, position)
                        }
                    }
                }
            }
        })
    
        contentView?.findViewById<SwipeRefreshLayout?>(R.id.sl_refresh)?.setOnRefreshListener {
            viewModel.refresh()
        }
    
        viewModel.refreshState.observe(this, Observer { status ->
            status?.run {
                // The spinner stays visible only for REFRESH; every other status, including
                // failures, hides it.
                contentView?.findViewById<SwipeRefreshLayout?>(R.id.sl_refresh)
                    ?.setRefreshing(this == Status.REFRESH)
                // Load-more statuses map onto the adapter's footer calls; statuses not listed here
                // only affect the spinner.
                when (this) {
                    Status.REFRESH_SUCCESS -> adapter.setWaitRefresh(true)
                    Status.LOAD_MORE_SUCCESS -> adapter.loadMoreComplete()
                    Status.LOAD_MORE_FAILED -> adapter.loadMoreFail()
                    Status.LOAD_MORE_END -> adapter.loadMoreEnd()
                    else -> {
                    }
                }
            }
        })
        viewModel.posts.observe(this, Observer { list ->
            list?.run {
                adapter.addNewData(this)
            }
        })
        viewModel.changeResult.observe(this, Observer {
            it?.run {
                // Any non-null change result triggers an event, which this fragment also receives
                // in onGoodsChanged.
                EventBus.getDefault().post(GoodsChangedEvent())
            }
        })
        viewModel.changeNetworkState.observe(this, Observer {
            // The host must be a BaseActivity. A progress dialog is shown only for LOADING, and
            // any other state, null included, dismisses it.
            if (it == NetworkState.LOADING)
                (activity as BaseActivity).showProgress()
            else
                (activity as BaseActivity).dismissProgress()
            it?.run {
                throwable?.let {
                    NetworkError.error(context, it)
                }
            }
        })
    
        // The first load starts only after every observer is attached.
        viewModel.requestData()
    }
    
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first leaves the add-goods action as the menu's only item.
        menu?.clear()
        menu?.add(R.string.add_new_goods)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
    
    /**
     * Every selected item opens the editor in add mode, whatever its id.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val intent = Intent(context, EditGoodsActivity::class.java)
        intent.putExtra("isAddNew", true)
        startActivity(intent)
        return true
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsChanged(event: GoodsChangedEvent) {
        // The first row with the same goodsId gets the event's display fields and the whole list
        // is redrawn. The return skips the refresh below even when no row matches.
        event.goods?.run {
            val newData = adapter.data
            for (i in 0 until newData.size) {
                if (newData[i].goodsId == goodsId) {
                    newData[i].name = name
                    newData[i].cover = cover
                    newData[i].groupPrice = groupPrice
                    newData[i].tobeGroup = tobeGroup
                    newData[i].singlePrice = singlePrice
                    newData[i].supportGroup = supportGroup
                    adapter.notifyDataSetChanged()
                    break
                }
            }
            return
        }
        // This is reached only when the event has no goods, so a full reload follows.
        if (event.goods == null) {
            viewModel.refresh()
        }
    }
    
    // Asks for confirmation before changing the status of goods with pending group orders
    private fun showChangeGoodsStatus(goods: CouponGoods, position: Int) {
        // Nothing is shown without a context. The message includes the pending group count; only
        // the positive button changes the status, and the negative one just closes the dialog.
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("有顾客正在拼团中")
                .setMessage("确认后这" + goods.tobeGroup + "人仍可享受拼团价")
                .setNegativeButton("再等等") { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton("确定") { dialog, _ ->
                    dialog?.dismiss()
                    viewModel.changeGoodsStatus(goods, position)
                }
                .show()
        }
    }
}
