/*
 * Lets a merchant look up an order by its coupon code and confirm its use. The button sends the
 * trimmed code to ScanCheckViewModel. The checkCode result opens a popup filled by
 * ScanPopupViewListener, which can call confirmUse. The confirm result closes the popup, clears
 * the field and sets RESULT_OK. Both requests' network states drive the one progress dialog, and
 * their failures go to NetworkError.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.ScanSearchGoodsAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.base.BaseApplication
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.repository.OrderRepository
import com.bratatro.citygroup.business.repository.Status
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.viewmodel.ScanCheckViewModel
import com.bratatro.citygroup.business.widgets.easypopup.EasyPopup
import com.bratatro.citygroup.business.widgets.easypopup.XGravity
import com.bratatro.citygroup.business.widgets.easypopup.YGravity
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.activity_scan_check.*

/**
 * 核销券码: the merchant types a customer's coupon code, sees the order in a popup and confirms
 * its use; the screen then returns RESULT_OK so Home refreshes its figures.
 */
class ScanCheckActivity : BaseActivity() {

    // Created on first use with a factory that gives the view model the order repository and the
    // application. ViewModelProviders keeps the instance across configuration changes, so the
    // factory runs only when none exists yet.
    private val viewModel: ScanCheckViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                ScanCheckViewModel(OrderRepository.getInstance(), BaseApplication.getInstance()) as T
        }).get(ScanCheckViewModel::class.java)
    }

    /** Formats an order's goods as the order lists do. */
    private val formatter = ScanSearchGoodsAdapter()

    // Assigned only in showOrder, so a popup must have been shown before a confirm result arrives.
    lateinit var popupScan: EasyPopup

    // The last order looked up. confirmUse sends its orderNo, which is null when the lookup
    // returned no order.
    private var order: CouponOrder? = null

    // The layout is set before super.init, so that initView and initAction can reach the synthetic
    // views.
    override fun init() {
        setContentView(R.layout.activity_scan_check)
        super.init()
    }

    override fun initView() {
        initToolbar("验证券码")
    }

    override fun initAction() {
        btn_check.setOnClickListener {
            val code = et_code.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.showShortToast("请输入券码")
            } else {
                viewModel.checkQrCode(code)
            }
        }
        viewModel.checkCodeNetworkState.observe(this, Observer {
            // Any state other than RUNNING, null included, hides the dialog.
            if (it?.status == Status.RUNNING) showProgress() else dismissProgress()
            if (it?.status == Status.FAILED) NetworkError.error(this, it.throwable)
        })
        viewModel.checkCode.observe(this, Observer { showOrder(it) })
        viewModel.confirmNetworkState.observe(this, Observer {
            if (it?.status == Status.RUNNING) showProgress() else dismissProgress()
            if (it?.status == Status.FAILED) NetworkError.error(this, it.throwable)
        })
        viewModel.confirm.observe(this, Observer {
            popupScan.dismiss()
            et_code.setText("")
            ToastUtils.showShortToast("核销成功")
            // The result is set without finishing, so more codes can be checked. The caller
            // receives it when the screen is closed.
            setResult(Activity.RESULT_OK)
        })
    }

    private fun showOrder(order: CouponOrder?) {
        this.order = order
        // Each lookup inflates a new content view and a new popup, and popupScan then refers to
        // the newest one.
        val content = LayoutInflater.from(this).inflate(R.layout.popup_scan_result, null)
        popupScan = EasyPopup.create(this)
            .setContentView(content)
            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            .setFocusAndOutsideEnable(true)
            .setOnViewListener(ScanPopupViewListener(this, order))
        popupScan.showAtAnchorView(btn_check, YGravity.BELOW, XGravity.CENTER)
    }

    fun confirmUse() {
        viewModel.confirmUseOrder(order?.orderNo)
    }

    // The adapter's formatters take an order, so the goods are wrapped in an otherwise empty
    // CouponOrder.
    fun getReservationTimeString(goods: CouponGoods): CharSequence =
        formatter.getReservationTimeString(CouponOrder().apply { goodsInfo = goods })

    fun getGoodsDis(goods: CouponGoods): CharSequence = formatter.getGoodsDis(CouponOrder().apply { goodsInfo = goods })

    fun getStatusString(order: CouponOrder): String? = formatter.getStatusString(order)
}
