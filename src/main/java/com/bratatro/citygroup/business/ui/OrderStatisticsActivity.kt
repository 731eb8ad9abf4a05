/*
 * Shows one coupon goods passed in through the intent, with a paged list of its order statistics
 * under it. initDelivery reads the goods and finishes when it is absent, initView sets the layout,
 * and initAction wires pull-to-refresh and load-more, then asks the view model for the first list
 * page and the goods detail. The view model's LiveData drive the screen: refreshState moves the
 * spinner and the adapter's load-more state, result feeds rows to the adapter, and goods replaces
 * the header data and re-renders it through inflateGoods.
 */
package com.bratatro.citygroup.business.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.OrderStatisticsAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.GlideApp
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.bratatro.citygroup.business.viewmodel.OrderStatisticsViewModel
import com.github.carecluse.superutil.ConvertUtils
import kotlinx.android.synthetic.main.activity_order_statistics.*

class OrderStatisticsActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the CouponGoods parcelable; without it the screen closes itself.
         */
        const val EXTRAS_GOODS = "goods"
    }

    // Scoped to this activity, so the same view model instance is returned after a configuration
    // change.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(OrderStatisticsViewModel::class.java)
    }

    private val adapter by lazy {
        OrderStatisticsAdapter()
    }

    override fun initDelivery(intent: Intent) {
        goods = intent.getParcelableExtra(EXTRAS_GOODS)
        // finish() does not stop the following setup, so initAction guards its requests with
        // goods?.run and sends none when goods is null.
        if (goods == null) {
            finish()
        }
    }

    override fun initView() {
        setContentView(R.layout.activity_order_statistics)

        initToolbar(getString(R.string.order_statistics))
    }

    override fun initAction() {
        registRequestListeners()

        refresh_layout.setOnRefreshListener {
            // Every manual refresh marks the result as RESULT_OK for the calling screen before
            // reloading.
            setResult(Activity.RESULT_OK)
            viewModel.refresh()
        }

        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter.bindToRecyclerView(recycler_view)

        // The adapter calls this when the list is scrolled to its end, and the load-more footer
        // then waits for a LOAD_MORE_* status below.
        adapter.setOnLoadMoreListener({
            viewModel.loadMore()
        }, recycler_view)

        goods?.run {
            viewModel.requestList(goodsId)
            viewModel.requestGoodsDetail(goodsId)
        }
    }

    private fun registRequestListeners() {
        viewModel.networkState.observe(this, Observer {
            // throwable may be null, and it is handed to NetworkError.error as is.
            NetworkError.error(this, it?.throwable)
        })

        viewModel.refreshState.observe(this, Observer {
            it?.run {
                // The spinner shows only while the status is REFRESH, and every other status hides
                // it; statuses not matched below change nothing else.
                refresh_layout?.isRefreshing = this == Status.REFRESH
                when (this) {
                    Status.REFRESH_SUCCESS -> {
                        adapter.setWaitRefresh(true)
                    }
                    Status.LOAD_MORE_SUCCESS -> {
                        adapter.loadMoreComplete()
                    }
                    Status.LOAD_MORE_END -> {
                        adapter.loadMoreEnd()
                    }
                    Status.LOAD_MORE_FAILED -> {
                        adapter.loadMoreFail()
                    }
                }
            }
        })

        viewModel.result.observe(this, Observer {
            it?.run {
                adapter.addNewData(it)
            }
        })

        viewModel.getGoodsNetworkState.observe(this, Observer {
            NetworkError.error(this, it?.throwable)
        })

        // The existing cover is kept before goods is replaced by the detail response.
        viewModel.goods.observe(this, Observer {
            // carry the cover over from the goods currently shown
            it?.run {
                // The cover is copied from the previous goods before it is replaced, so a detail
                // response without a cover keeps showing the last image; this must run before the
                // assignment below.
                cover = goods?.cover
            }
            goods = it
            inflateGoods()
        })
    }

    // Set from the intent first, then replaced by each detail response; inflateGoods reads only
    // this field.
    private var goods: CouponGoods? = null

    @SuppressLint("SetTextI18n")
    private fun inflateGoods() {
        // A missing cover is loaded as an empty string instead of null.
        GlideApp.with(this@OrderStatisticsActivity)
                .load(goods?.cover ?: "")
                .simpleOptions()
                .into(iv_goods_icon)

        tv_goods_name.text = goods?.name
        // Prices arrive as strings, so a null or unparsable value such as "abc" is shown as 0.0.
        tv_group_price.text = MoneyTextUtil.getText(goods?.groupPrice?.toDoubleOrNull() ?: 0.0)
        tv_retail_price.text = MoneyTextUtil.getText(goods?.singlePrice?.toDoubleOrNull() ?: 0.0)

        tv_to_be_used.text = appendUnit(goods?.tobeUsed)
        tv_already_used.text = appendUnit(goods?.totalUsed)
        tv_attended.text = appendUnit(goods?.tobeGroup)

        // supportGroup == 1 shows the group price and attended rows and the retail label; any
        // other value, or null goods, hides them and uses the discount label.
        tv_retail_price_text.setText(if (goods?.supportGroup == 1) R.string.retail_price else R.string.discount_sale_price_with)

        tv_group_price_label.visibility = if (goods?.supportGroup == 1) View.VISIBLE else View.GONE
        tv_group_price.visibility = if (goods?.supportGroup == 1) View.VISIBLE else View.GONE

        tv_attended_label.visibility = if (goods?.supportGroup == 1) View.VISIBLE else View.GONE
        tv_attended.visibility = if (goods?.supportGroup == 1) View.VISIBLE else View.GONE
    }

    private fun appendUnit(quantity: Int?) : CharSequence {
        // For example, quantity 5 gives "5份" and null gives "0份"; the span covers only the last
        // character, the unit, sized at 10dp converted to pixels.
        val spannableString = SpannableString("${quantity ?: 0}份")

        spannableString.setSpan(AbsoluteSizeSpan(ConvertUtils.dp2px(10f)), spannableString.length - 1, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

}
