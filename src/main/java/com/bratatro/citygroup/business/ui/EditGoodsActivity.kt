/*
 * Creates or edits one coupon goods item for the merchant in the login cache, then tells listeners
 * over EventBus and closes. When editing, the view model fetches the goods and its observer fills
 * the form. The loaded goods stay the baseline for working out which images and detail rows
 * changed. On submit, assignData turns the checkboxes and radio buttons into codes, isValid checks
 * the form, and new images are compressed and uploaded. The uploaded URLs arrive through the
 * imgUrl observer, which builds the payload and calls addGoods or editDetail. Image picking goes
 * from a runtime permission request to Matisse and back through onActivityResult to the image grid
 * adapter.
 */
package com.bratatro.citygroup.business.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.EditCouponGoodsAdapter
import com.bratatro.citygroup.business.adapter.EditCouponIconAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.model.DetailsOper
import com.bratatro.citygroup.business.data.model.Image
import com.bratatro.citygroup.business.data.model.ImgsOper
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.eventbus.GoodsChangedEvent
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.GlideEngine
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil
import com.bratatro.citygroup.business.viewmodel.EditGoodsViewModel
import com.bratatro.citygroup.business.widgets.easypopup.EasyPopup
import com.bratatro.citygroup.business.widgets.easypopup.XGravity
import com.bratatro.citygroup.business.widgets.easypopup.YGravity
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.ScreenUtils
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.Setting
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_edit_goods.*
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.Luban

/**
 * Form state lives mostly in the views and in four code strings. The two adapters own the detail
 * rows and image list, and viewModel.goods holds the goods as loaded from the server.
 */
class EditGoodsActivity : BaseActivity() {

    /**
     * Assigned in initView; every observer, click handler and payload builder reads it, so nothing
     * may touch it before initView runs.
     */
    private lateinit var viewModel: EditGoodsViewModel

    /**
     * Adapter for detail rows. Its getAddDetails and getUpdDetails return a two-slot result: slot
     * 0 holds the list, or null when a row is invalid, and slot 1 holds the message to show.
     */
    private val editGoodsAdapter =
        EditCouponGoodsAdapter()
    /**
     * Adapter for the image grid. Its data holds URL or path strings, and an empty string marks
     * the add slot, which is why the delete handler and isValid treat a one-item list as having no
     * images.
     */
    private val editGoodsIconAdapter =
        EditCouponIconAdapter()
    /**
     * Missing extra means false, so the screen edits an existing goods item unless the caller asks
     * for a new one.
     */
    private val isAddNew: Boolean by lazy { intent.getBooleanExtra("isAddNew", false) }
    /**
     * Defaults to 0 when absent; it is only read when isAddNew is false.
     */
    private val goodsId: Int by lazy { intent.getIntExtra("goodsId", 0) }
    /**
     * Built lazily because it needs the activity as its context; showCashBackPopup swaps its text
     * to match the goods type.
     */
    private val popContent by lazy {
        TextView(this).apply {
            setText(R.string.hint_address_detail)
            setTextColor(ContextCompat.getColor(this@EditGoodsActivity, R.color.text_orange))
            textSize = 12f
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.tip_dialog)
            id = R.id.tv_pop_hint
        }
    }
    /**
     * Width is three quarters of the screen, truncated; for example, a 1080 px wide screen gives
     * 810 px.
     */
    private val cashBackPopup by lazy {
        EasyPopup.create(this@EditGoodsActivity)
            .setContentView(popContent)
            .setWidth((ScreenUtils.getScreenWidth() * 0.75).toInt())
            .setFocusAndOutsideEnable(true)
    }

    /**
     * Set by the date click handlers in initAction, which build a new picker on every tap, and
     * reused by the StartDateClick and EndDateClick listeners when present.
     */
    var pvStart: TimePickerView? = null
    var pvEnd: TimePickerView? = null

    /**
     * These four code strings are filled by assignData on each submit tap and copied into the
     * payload. They stay null until the first tap.
     */
    private var unavailableStatus: String? = null
    private var availableStatus: String? = null
    private var reservationTime: String? = null
    private var isReturn: String? = null

    /**
     * The layout is set before super.init, so whatever the base init runs finds the views already
     * inflated.
     */
    override fun init() {
        setContentView(R.layout.activity_edit_goods)
        super.init()
    }

    override fun initView() {
        initToolbar(getString(R.string.edit_goods))
        setEditTexts()


        // Obtained after the input filters are set; all observers below are bound to this
        // activity's lifecycle.
        viewModel = ViewModelProviders.of(this).get(EditGoodsViewModel::class.java)
        with(rv_edit_coupon_goods) {
            isNestedScrollingEnabled = false
        }
        editGoodsAdapter.apply {
            bindToRecyclerView(rv_edit_coupon_goods)
            showSingleAddData()
        }
        // Five columns, matching the five-image limit that the choose handler uses when it
        // computes how many images to pick.
        with(rv_goods_img) {
            layoutManager = GridLayoutManager(this@EditGoodsActivity, 5)
        }
        editGoodsIconAdapter.bindToRecyclerView(rv_goods_img)

        // Null values are ignored, so a failed fetch leaves the form as it is.
        viewModel.goods.observe(this, Observer {
            if (it != null) setGoodsUI(it)
        })
        // Every state change is forwarded, including those without a throwable.
        viewModel.getGoodsNetworkState.observe(this, Observer {
            NetworkError.error(this, it?.throwable)
        })
        // 图片上传状态观察
        viewModel.imgUrlStatus.observe(this, Observer {
            // LOADING shows the progress dialog, and any other state hides it; a throwable, if
            // present, is then reported.
            if (it == NetworkState.LOADING)
                showProgress("正在上传商品图片...")
            else dismissProgress()
            it?.throwable?.also { throwable ->
                NetworkError.error(this, throwable)
            }
        })
        // 图片上传结果回调处理
        viewModel.imgUrl.observe(this, Observer {
            // The upload result feeds straight into saving: the URLs become addImgs, and isAddNew
            // picks the add or edit request.
            val goods = getSubmitGoods(it)
            if (isAddNew) viewModel.addGoods(goods) else viewModel.editDetail(goods)
        })
        // 提交编辑数据的状态处理
        viewModel.editStatus.observe(this, Observer {
            if (it == NetworkState.LOADING)
                showProgress("正在保存商品信息...")
            else dismissProgress()
            it?.throwable?.also { throwable ->
                NetworkError.error(this, throwable)
            }
        })
        // After a successful edit, the payload is rebuilt without new images so it can be sent to
        // listeners. The cover is the first grid item if that is already an http URL, otherwise
        // the first uploaded URL; for example, a local path first with uploads of one https URL
        // gives that URL.
        viewModel.edit.observe(this, Observer {
            ToastUtils.showShortToast("保存商品成功！")
            val submitGoods = getSubmitGoods(null)
            editGoodsIconAdapter.getItem(0)?.apply {
                submitGoods.cover = if (startsWith("http")) this else viewModel.imgUrl.value?.get(0)
            }
            EventBus.getDefault().post(GoodsChangedEvent(submitGoods))
            finish()
        })
        // 提交添加数据的状态处理
        viewModel.addGoodsStatus.observe(this, Observer {
            if (it == NetworkState.LOADING)
                showProgress("正在保存商品信息...")
            else dismissProgress()
            it?.throwable?.also { throwable ->
                NetworkError.error(this, throwable)
            }
        })
        // A successful add posts an event with no goods attached.
        viewModel.addGoods.observe(this, Observer {
            ToastUtils.showShortToast("添加商品成功！")
            EventBus.getDefault().post(GoodsChangedEvent())
            finish()
        })

        // assignData must run before isValid, because isValid reads the code strings it fills.
        btn_submit.setOnClickListener {
            assignData()
            if (isValid())
                submitGoodsChange()
        }

        iv_cash_back_tip.setOnClickListener { showCashBackPopup() }

        // New goods start with an empty image list. Existing goods are fetched, and the goods
        // observer fills the form when the data arrives.
        if (!isAddNew) {
            viewModel.requestGoodsDetail(goodsId)
        } else {
            editGoodsIconAdapter.showImages(ArrayList())
        }
    }

    /**
     * Taps are ignored while the popup is open; the text explains cash back for group goods or for
     * non-group goods.
     */
    private fun showCashBackPopup() {
        if (cashBackPopup.isShowing) return
        if (rb_group_goods.isChecked)
            popContent.setText(R.string.pop_single_money_reward)
        else
            popContent.setText(R.string.pop_repeat_money_reward)
        cashBackPopup.showAtAnchorView(iv_cash_back_tip, YGravity.ABOVE, XGravity.ALIGN_RIGHT)
    }

    /**
     * Grid images not found in the loaded goods' imgs count as new. If there are any, saving
     * continues asynchronously from the imgUrl observer after upload; otherwise the payload goes
     * out directly through editDetail.
     */
    private fun submitGoodsChange() {
        val imgList = editGoodsIconAdapter.getAddImages(viewModel.goods.value?.imgs)
        if (imgList.isNotEmpty()) {
            uploadImages(imgList)
            return
        }
        viewModel.editDetail(getSubmitGoods(null))
    }

    private fun setEditTexts() {
        // The price fields share one decimal filter and a 10-character cap; the other filter
        // arguments belong to EditTextUtil.
        val priceFilter = arrayOf(EditTextUtil.SignedDecimalFilter(false, 1), InputFilter.LengthFilter(10))
        et_original_price.filters = priceFilter
        et_single_sell_price.filters = priceFilter
        et_group_sell_price.filters = priceFilter

        // The purchase limit is held to the range 1 to 10, and cash back to the range 0 to 999.
        et_limit_count.filters = arrayOf(EditTextUtil.RangeFilter(false, 1.0, 10.0, 0))
        et_cash_back.filters = arrayOf(EditTextUtil.RangeFilter(false, 0.0, 999.0, 1))
    }

    /**
     * Builds the payload from the current views and the code strings. tobeGroup and goodsId come
     * from the loaded goods and are 0 when adding.
     */
    private fun getSubmitGoods(newImgList: List<String>?): CouponGoods {
        val goods = CouponGoods()
        goods.tobeGroup = viewModel.goods.value?.tobeGroup ?: 0
        // The merchant id comes from the cached login result, or 0 if nothing is cached.
        val userInfo = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
        goods.merchantId = userInfo?.store?.merchantId ?: 0
        goods.name = et_name.text.toString()
        goods.desc = et_desc.text.toString()
        goods.goodsId = viewModel.goods.value?.goodsId ?: 0
        goods.originalPrice = et_original_price.text.toString()
        goods.singlePrice = et_single_sell_price.text.toString()
        goods.supportGroup = if (rb_group_goods.isChecked) 1 else 0
        goods.groupNum = et_group_limit.text.toString().toIntOrNull()
        goods.groupPrice = et_group_sell_price.text.toString()
        goods.purchaseLimit = et_limit_count.text.toString().toIntOrNull()
        goods.unavailableStatus = unavailableStatus
        goods.availableStatus = availableStatus
        goods.reservationTime = reservationTime
        goods.returnable = isReturn
        goods.inviteRewardAmount = et_cash_back.text.toString().toDoubleOrNull()
        goods.beginTime = TimeUtils.string2Millis(tv_start_date.text.toString(), "yyyy-MM-dd")
        // The end time becomes the last second of the chosen day: parse day D at midnight, add one
        // day, subtract 1000 ms, giving 23:59:59 of D.
        val calendar = Calendar.getInstance()
        calendar.time = TimeUtils.string2Date(tv_end_date.text.toString(), "yyyy-MM-dd")
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        goods.endTime = calendar.timeInMillis - 1000
        goods.notice = et_notice.text.toString()
        val imgsOper = ImgsOper()
        // addImgs stays unset when newImgList is null or empty. Deleted images are found by
        // comparing the grid with the loaded imgs.
        if (newImgList != null && newImgList.isNotEmpty()) {
            imgsOper.addImgs = arrayListOf<Image>().apply {
                newImgList.forEach { add(Image().apply { url = it }) }
            }
        }
        val deleteImages = editGoodsIconAdapter.getDeleteImages(viewModel.goods.value?.imgs)
        if (deleteImages.isNotEmpty()) imgsOper.delImgs = deleteImages
        goods.imgsOper = imgsOper
        // Detail diffs come from the row adapter; only slot 0 of each result, the list, goes into
        // the payload.
        val detailsOper = DetailsOper()
        detailsOper.addDetails = editGoodsAdapter.getAddDetails()[0] as List<Nothing>?
        detailsOper.delDetails = editGoodsAdapter.delDetails
        detailsOper.updDetails = editGoodsAdapter.getUpdDetails()[0] as List<Nothing>?
        goods.detailsOper = detailsOper
        return goods
    }

    private fun assignData() {
        // Codes for unavailable days: "0" none, "1" weekends, "2" holidays, and "" when no button
        // is checked, which isValid rejects.
        unavailableStatus =
                if (rb_unavailable_none.isChecked)
                    "0"
                else if (rb_unavailable_weekend.isChecked)
                    "1"
                else if (rb_unavailable_holiday.isChecked)
                    "2"
                else
                    ""
        // Joins the codes of checked boxes in order; for example, morning and night give "02", and
        // no boxes give "".
        availableStatus =
                "${if (cb_morning.isChecked) "0" else ""}${if (cb_noon.isChecked) "1" else ""}${if (cb_night.isChecked) "2" else ""}"
        // When booking is required, the day and hour fields become "<n>d<m>h"; for example, 1 and
        // 3 give "1d3h", and only an hour of 5 gives "5h". Both blank yields "". No booking needed
        // gives "none".
        reservationTime =
                if (rb_subscribe_need.isChecked) {
                    val day = if (et_ahead_day.text.isNotBlank()) "${et_ahead_day.text}d" else ""
                    val hour = if (et_ahead_hour.text.isNotBlank()) "${et_ahead_hour.text}h" else ""
                    "$day$hour"
                } else if (rb_subscribe_none.isChecked) "none"
                else ""
        // Forbidding returns wins over the other boxes. Both other boxes give "01", one gives "0"
        // or "1", and none gives "".
        isReturn = when {
            cb_forbid_exit.isChecked -> "2"
            cb_can_exit.isChecked && cb_overdue_exit.isChecked -> "01"
            cb_can_exit.isChecked && !cb_overdue_exit.isChecked -> "0"
            !cb_can_exit.isChecked && cb_overdue_exit.isChecked -> "1"
            else -> ""
        }
    }

    override fun initAction() {
        // Each tap builds a fresh picker and writes the date as yyyy-MM-dd, the format that
        // getSubmitGoods and isValid parse back.
        tv_start_date.setOnClickListener {
            pvStart = TimePickerBuilder(this) { date, _ ->
                tv_start_date.text = TimeUtils.millis2String(date.time, "yyyy-MM-dd")
            }.build()
            pvStart?.show()
        }
        tv_end_date.setOnClickListener {
            pvEnd = TimePickerBuilder(this) { date, _ ->
                tv_end_date.text = TimeUtils.millis2String(date.time, "yyyy-MM-dd")
            }.build()
            pvEnd?.show()
        }
        // Forbidding returns only disables the other two boxes and leaves them checked; assignData
        // still encodes "2" because it tests this box first.
        cb_forbid_exit.setOnCheckedChangeListener { _, isChecked ->
            cb_can_exit.isEnabled = !isChecked
            cb_overdue_exit.isEnabled = !isChecked
        }
        // Switching goods type also refreshes the group fields and the cash back label.
        rb_group_goods.setOnCheckedChangeListener { _, isChecked ->
            setIsGroup(isChecked)
            tv_cash_back_label.text = getString(if (isChecked) R.string.cash_back_1 else R.string.cash_back_2)
        }

        editGoodsIconAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // After removing an item, an empty add slot is appended if the last item is now a
                // real image, so the grid always ends with one add slot.
                R.id.iv_delete_item -> {
                    editGoodsIconAdapter.remove(position)
                    if (!TextUtils.isEmpty(editGoodsIconAdapter.data.last())) editGoodsIconAdapter.addData("")
                }
                // An empty slot picks up to 5 - position images, so position 2 allows 3. A filled
                // slot picks one image to replace it, using the stored selectPosition.
                R.id.civ_chose -> {
                    editGoodsIconAdapter.selectPosition = position
                    if (editGoodsIconAdapter.getItem(position).isNullOrEmpty()) requestPermission(5 - position) else requestPermission(1)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Reverses getSubmitGoods and assignData to fill the form. Setting the group radio at the end
     * fires its change listener, and setIsGroup is then called directly as well.
     */
    private fun setGoodsUI(goods: CouponGoods) {
        editGoodsAdapter.apply { showEditData(goods.details) }

        editGoodsIconAdapter.showImages(goods.imgs)

        et_name.setText(goods.name)
        et_desc.setText(goods.desc)

        et_original_price.setText(goods.originalPrice)
        et_single_sell_price.setText(goods.singlePrice)
        et_group_sell_price.setText(goods.groupPrice)
        et_group_limit.setText(goods.groupNum?.toString() ?: "")
        et_limit_count.setText(goods.purchaseLimit?.toString() ?: "")
        goods.inviteRewardAmount?.apply { et_cash_back.setText(toString()) }

        goods.beginTime?.apply {
            tv_start_date.text = TimeUtils.millis2String(this, "yyyy-MM-dd")
        }
        goods.endTime?.apply {
            tv_end_date.text = TimeUtils.millis2String(this, "yyyy-MM-dd")
        }
        // Any code other than "0" or "1", null included, selects holidays.
        rg_unavailable.check(
                when (goods.unavailableStatus) {
                    "0" -> R.id.rb_unavailable_none
                    "1" -> R.id.rb_unavailable_weekend
                    else -> R.id.rb_unavailable_holiday
                }
        )
        // Availability and return flags are matched by substring, undoing assignData's joining;
        // for example, returnable "01" checks both can-exit and overdue-exit.
        cb_morning.isChecked = goods.availableStatus?.contains("0") == true
        cb_noon.isChecked = goods.availableStatus?.contains("1") == true
        cb_night.isChecked = goods.availableStatus?.contains("2") == true
        rg_subscribe.check(
                when (goods.reservationTime) {
                    "none" -> R.id.rb_subscribe_none
                    else -> {
                        // Without "d", everything but the last character becomes hours ("5h" gives
                        // "5"). With "d", the text before it becomes days, and if "h" is present,
                        // the text between "d" and the last character becomes hours ("1d3h" gives
                        // days "1" and hours "3"). A null value still selects booking required.
                        goods.reservationTime?.apply {
                            val dayIndex = indexOf("d")
                            if (dayIndex == -1) {
                                et_ahead_hour.setText(subSequence(0, length - 1))
                            } else {
                                et_ahead_day.setText(subSequence(0, dayIndex))
                                if (indexOf("h") != -1)
                                    et_ahead_hour.setText(subSequence(dayIndex + 1, length - 1))
                            }
                        }
                        R.id.rb_subscribe_need
                    }
                })
        cb_can_exit.isChecked = goods.returnable?.contains("0") == true
        cb_overdue_exit.isChecked = goods.returnable?.contains("1") == true
        cb_forbid_exit.isChecked = goods.returnable?.contains("2") == true
        et_notice.setText(goods.notice)

        // Both radios are set explicitly, so exactly one ends up checked whatever the stored
        // value.
        rb_group_goods.isChecked = goods.supportGroup == 1
        rb_no_group.isChecked = goods.supportGroup != 1

        setIsGroup(goods.supportGroup == 1)
    }

    /**
     * Group mode shows the group size and group price rows and relabels the single price;
     * non-group mode hides those rows and labels it as the discount price.
     */
    private fun setIsGroup(isGroup: Boolean) {
        if (isGroup) {
            tv_single_sell_price.text = getString(R.string.single_sale_price)
            et_single_sell_price.hint = getString(R.string.hint_input_single_sell_price)
            line_group_limit.visibility = View.VISIBLE
            ll_group_limit.visibility = View.VISIBLE
            line_group_sell_price.visibility = View.VISIBLE
            ll_group_sell_price.visibility = View.VISIBLE
        } else {
            tv_single_sell_price.text = getString(R.string.discount_sale_price)
            et_single_sell_price.hint = getString(R.string.hint_input_discount_sell_price)
            line_group_limit.visibility = View.GONE
            ll_group_limit.visibility = View.GONE
            line_group_sell_price.visibility = View.GONE
            ll_group_sell_price.visibility = View.GONE
        }
    }

    /**
     * Only the picker request is handled. Each returned path goes to the icon adapter, and null
     * paths become "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_CHOOSE_PIC -> {
                if (resultCode == Activity.RESULT_OK && Matisse.obtainPathResult(data) != null) {
                    Matisse.obtainPathResult(data).forEach {
                        editGoodsIconAdapter.addSelectImageUrl(it?.toString() ?: "")
                    }
                }
            }
        }
    }

    /**
     * Progress here covers only compression; the upload progress comes from the imgUrlStatus
     * observer.
     */
    @SuppressLint("CheckResult")
    private fun uploadImages(imgList: List<Image>) {
        showProgress("正在处理图片...")
        Observable.just(
                arrayListOf<String>().apply {
                    imgList.forEach {
                        it.url?.apply {
                            // Stored URLs are percent-decoded into file paths, and images without
                            // a URL are skipped.
                            add(Uri.decode(this))
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .map {
                    // Luban's get call blocks while compressing, so it runs on the io scheduler
                    // before results move to the main thread.
                    Luban.with(this@EditGoodsActivity)
                            .load(it)
                            .get()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissProgress()
                    // The compressed files are handed to the view model, whose imgUrl result
                    // resumes the save.
                    viewModel.requestUpload(it)
                }, {
                    dismissProgress()
                    ToastUtils.showShortToast("图片处理失败")
                })
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. A size of
     * one or less means the grid holds only the add slot, or nothing.
     */
    private fun isValid(): Boolean {
        if (editGoodsIconAdapter.data.size <= 1) {
            ToastUtils.showShortToast("请上传商品图片！")
            return false
        }
        if (et_name.text.isNullOrBlank()) {
            EditTextUtil.setError(et_name, "请输入商品名称！")
            return false
        }
        if (et_original_price.text.isNullOrBlank()) {
            EditTextUtil.setError(et_original_price, "请输入原价！")
            return false
        }
        if (et_single_sell_price.text.isNullOrBlank()) {
            EditTextUtil.setError(et_single_sell_price, "请输入单卖售价！")
            return false
        }
        if (rb_group_goods.isChecked && et_group_sell_price.text.isNullOrBlank()) {
            EditTextUtil.setError(et_group_sell_price, "请输入成团售价！")
            return false
        }
        if (rb_group_goods.isChecked && et_group_limit.text.isNullOrBlank()) {
            EditTextUtil.setError(et_group_limit, "请输入成团人数！")
            return false
        }
        if (et_limit_count.text.isNullOrBlank()) {
            EditTextUtil.setError(et_limit_count, "请输入限购数量！")
            return false
        }
        if (tv_start_date.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择开始时间！")
            return false
        }
        if (tv_end_date.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择结束时间！")
            return false
        }
        // Equal start and end dates pass, since only a start after the end is rejected.
        val start = TimeUtils.string2Date(tv_start_date.text.toString(), "yyyy-MM-dd")
        val end = TimeUtils.string2Date(tv_end_date.text.toString(), "yyyy-MM-dd")
        if (start.after(end)) {
            ToastUtils.showShortToast("结束时间必须大于当前时间！")
            return false
        }
        if (unavailableStatus.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择不可用时间！")
            return false
        }
        if (availableStatus.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择可用时间！")
            return false
        }
        if (reservationTime.isNullOrBlank()) {
            ToastUtils.showShortToast("提前预约时间有误！")
            return false
        }
        // A null slot 0 marks an invalid detail row, and slot 1 carries the message. Updated rows
        // are only checked when editing.
        val addDetails = editGoodsAdapter.getAddDetails()
        if (addDetails[0] == null) {
            ToastUtils.showLongToast("${addDetails[1]}")
            return false
        }
        if (!isAddNew) {
            val updDetails = editGoodsAdapter.getUpdDetails()
            if (updDetails[0] == null) {
                ToastUtils.showLongToast("${updDetails[1]}")
                return false
            }
        }
        if (et_notice.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请输入使用规则！")
            return false
        }

        // While customers are in an open group (tobeGroup above 0), changing the group price,
        // dropping group support or changing the group size asks for confirmation. Returning false
        // hands submission to the dialog.
        viewModel.goods.value?.apply {
            if ((tobeGroup ?: 0) > 0 && groupPrice?.toDoubleOrNull() != et_group_sell_price.text.toString().toDoubleOrNull()) {
                showChangeGoodsDialog()
                return false
            }
            if ((tobeGroup ?: 0) > 0 && supportGroup == 1 && rb_no_group.isChecked) {
                showChangeGoodsDialog()
                return false
            }
            if ((tobeGroup ?: 0) > 0 && groupNum != et_group_limit.text.toString().toIntOrNull()) {
                showChangeGoodsDialog()
                return false
            }
        }
        return true
    }

    /**
     * Confirming sets tobeGroup on the cached goods to 0 and submits without checking again, so
     * the payload carries tobeGroup 0.
     */
    private fun showChangeGoodsDialog() {
        AlertDialog.Builder(this)
                .setTitle("有顾客正在拼团中")
                .setMessage("确认后这${viewModel.goods.value?.tobeGroup ?: 0}人仍可享受拼团价")
                .setNegativeButton("再等等") { dialog, _ -> dialog.dismiss() }
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                    viewModel.goods.value?.tobeGroup = 0
                    submitGoodsChange()
                }
                .show()
    }

    /**
     * 拍照
     */
    private fun takePhoto(maxSelect: Int) {
        // Only images are picked, with camera capture on and at most maxSelect items; the capture
        // authority has to match a FileProvider declared by the app.
        Matisse.from(this@EditGoodsActivity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .capture(true)
                .maxSelectable(maxSelect)
                .thumbnailScale(0.85f)
                .captureStrategy(CaptureStrategy(false, "com.bratatro.citygroup.business.fileProvider"))
                .theme(R.style.MatisseStyle)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE_PIC)
    }

    /**
     * 申请权限
     */
    private fun requestPermission(maxSelect: Int) {
        // Storage and camera are requested together. The rationale step continues at once with no
        // dialog, and only a permanent denial opens the system settings page; a temporary denial
        // does nothing.
        AndPermission.with(this@EditGoodsActivity)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
                .rationale { _, _, executor -> executor.execute() }
                .onGranted {
                    takePhoto(maxSelect)
                }
                .onDenied { permissions ->
                    // 权限被永久拒绝时跳转到设置页
                    if (AndPermission.hasAlwaysDeniedPermission(this@EditGoodsActivity, permissions)) {
                        AndPermission.permissionSetting(this@EditGoodsActivity).execute()
                    }
                }
                .start()
    }

    companion object {
        /**
         * Shared by takePhoto and onActivityResult to match the picker's result.
         */
        const val REQUEST_CODE_CHOOSE_PIC = 100
    }


    /*----------------------------------------
     * 开始日期----时间选择相关处理
     */

    private class StartDateClick(val activity: EditGoodsActivity): View.OnClickListener{
        /**
         * Builds the picker once and reuses it. It shows year, month and day only, and the range
         * runs from now to ten years ahead.
         */
        override fun onClick(v: View?) {

            activity.pvStart ?: let {
                activity.pvStart = TimePickerBuilder(activity,StartDateSelect(this))
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setTitleText("\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4")
                    //年月日时分秒 的显示与否，不设置则默认全部显示
                    .setRangDate(Calendar.getInstance(), Calendar.getInstance().apply { add(Calendar.YEAR, 10) })
                    .isCenterLabel(true)
                    .build()
            }
            activity.pvStart?.show()
        }
    }

    /**
     * Writes the picked date into the start date view as yyyy-MM-dd through the owning activity.
     */
    private class StartDateSelect(private val click: StartDateClick): OnTimeSelectListener{
        override fun onTimeSelect(date: Date?, v: View?) {
            click.activity.findViewById<TextView>(R.id.tv_start_date).text=
                TimeUtils.date2String(date, "yyyy-MM-dd")
		}
		
	}

    /*-------------------------------------------------------------
     * 结束日期----时间选择相关处理
     */
    private class EndDateClick(val activity: EditGoodsActivity): View.OnClickListener{
        /**
         * Same as the start date handler, but for the end picker and its view.
         */
        override fun onClick(v: View?) {
            activity.pvEnd ?: let {
                activity.pvEnd = TimePickerBuilder(activity,EndDateSelect(this))
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setTitleText("\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4")
                    //年月日时分秒 的显示与否，不设置则默认全部显示
                    .setRangDate(Calendar.getInstance(), Calendar.getInstance().apply { add(Calendar.YEAR, 10) })
                    .isCenterLabel(true)
                    .build()
            }
            activity.pvEnd?.show()
        }
    }

    private class EndDateSelect(private val click: EndDateClick): OnTimeSelectListener{
        /**
         * Writes the picked end date as yyyy-MM-dd, the format getSubmitGoods expects.
         */
        override fun onTimeSelect(date: Date?, v: View?) {
            click.activity.findViewById<TextView>(R.id.tv_end_date).text=
                TimeUtils.date2String(date, "yyyy-MM-dd")
		}
		
	}

    /*------------------------------------------------------
     * 更换商品的相关处理
     */
    private object ChangeGoodsDismiss: DialogInterface.OnClickListener{
        /**
         * Only closes the dialog; nothing else changes.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /*-----------------------------------------------------------------------------
     * 处理权限
     */

    private object RationaleDialog: Rationale<MutableList<String>> {
        /**
         * Lists the requested permission names in a dialog that cannot be cancelled, so the user
         * must either continue the request or cancel it through the executor.
         */
        override fun showRationale(
            context: Context,
            data: MutableList<String>,
            executor: RequestExecutor
        ) {
            val permissionsText=Permission.transformText(context, data)
            val message=context.getString(R.string.message_permission_rationale
                , TextUtils.join("\n",permissionsText))
            AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.title_dialog)
                .setMessage(message)
                .setPositiveButton(R.string.resume,
                ExecuteClick(executor))
                .setNegativeButton(R.string.cancel,
                CancelClick(executor))
                .show()

        }
    }

    //重试
    private class ExecuteClick( val executor: RequestExecutor): DialogInterface.OnClickListener{
        /**
         * Resumes the pending permission request.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            executor.execute()
        }
    }

    //取消
    private class CancelClick(val executor: RequestExecutor): DialogInterface.OnClickListener{
        /**
         * Aborts the pending permission request.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            executor.cancel()
        }
    }

    //权限被永久拒绝时，提示前往设置页面
    private class DeniedAction(val activity: EditGoodsActivity): Action<MutableList<String>>{
        /**
         * Acts only on a permanent denial, offering the settings page through SettingClick.
         */
        override fun onAction(permissions: MutableList<String>) {
            if(AndPermission.hasAlwaysDeniedPermission(activity,permissions)){
                val permissionText=Permission.transformText(activity,permissions)
                val message=activity.getString(R.string.message_permission_rationale,TextUtils.join("\n",permissionText))
                AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog)
                    .setMessage(message)
                    .setPositiveButton(R.string.resume,SettingClick(this))
                    .setNegativeButton(R.string.cancel,DialogDismiss)
                    .show()
            }

        }
    }

    /**
     * Closes the dialog without changing anything.
     */
    private object DialogDismiss:DialogInterface.OnClickListener{
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }

    }

    private class SettingClick(private val action: DeniedAction): DialogInterface.OnClickListener{
        /**
         * Opens this app's permission settings; SettingComeback runs when the user returns.
         */
        override fun onClick(di: DialogInterface, which: Int) {
            AndPermission.with(action.activity)
                .runtime()
                .setting()
                .onComeback(SettingComeback)
                .start()

        }
    }

    private object SettingComeback :Setting.Action{
        /**
         * Empty, so coming back from settings triggers nothing and the user has to tap again.
         */
        override fun onAction() {

        }

    }

}
