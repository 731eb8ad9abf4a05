/*
 * Runs a merchant form screen in two modes chosen by the EXTRAS_IS_REGISTER extra: registering a
 * new merchant, or loading and editing the current merchant's shop. initAction wires each
 * MerchantInfoViewModel request to a pair of observers. One reacts to its NetworkState, showing or
 * dismissing progress and reporting errors through NetworkError. The other applies the result to
 * the views. Avatar changes pass through permission request, Matisse pick, UCrop square crop,
 * Luban compression and upload, each step started from onActivityResult. Submission validates the
 * form with isValid, then builds either a RegisterInfo or a Merchant from the field contents and
 * hands it to the view model.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.MenuType
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.data.model.RegisterInfo
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.GlideEngine
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil
import com.bratatro.citygroup.business.viewmodel.MerchantInfoViewModel
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.EncryptUtils
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.ToastUtils
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_merchant_info.*
import top.zibin.luban.Luban

/**
 * 商家信息
 */
class MerchantInfoActivity:BaseActivity(), View.OnClickListener {

    /**
     * Coordinates, region string and street address returned by SelectAddressInMapActivity; they
     * stay null until the user picks a place on the map.
     */
    private var lat: Double ?= null
    private var lon: Double ?= null
    private var pca: String ?= null
    private var address: String ?= null
    /**
     * Region of the loaded merchant, sent back on edit when no new place has been picked.
     */
    private var region: String ?= null

    /**
     * Set by a tap on the shop-type row so that handleLabel opens the type picker once labels
     * arrive; labels loaded at startup leave it false and show no picker.
     */
    private var showLabelPic = false

    /**
     * Read from the launching intent in initDelivery; it decides which requests run, which rows
     * are visible and whether submit registers or edits.
     */
    private var isRegister = false

    /**
     * URL of the current avatar, either from the loaded merchant or from the last upload; isValid
     * refuses to submit while it is empty.
     */
    private var uploadImg: String ?= null

    private lateinit var viewModel : MerchantInfoViewModel

    override fun init() {
        setContentView(R.layout.activity_merchant_info)
        super.init()
    }

    override fun initView() {
        initToolbar(getString(R.string.shop_info))
        initTimePickerView()
    }

    /**
     * Observers are attached before any request is fired, so every status and result posted by the
     * view model reaches the screen.
     */
    override fun initAction() {
        registerListeners()
        viewModel = ViewModelProviders.of(this).get(MerchantInfoViewModel::class.java)
        // Progress for label loading is only dismissed here; it is shown by the shop-type click
        // handler before it calls requestLabel.
        viewModel.labelStatus.observe(this, Observer {
            if (it != NetworkState.LOADING) {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        viewModel.label.observe(this, Observer {
            handleLabel(it)
        })
        viewModel.imgUrlStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {showProgress()} else {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        // Only the first URL of the upload result is used; it becomes the avatar that later
        // submissions send.
        viewModel.imgUrl.observe(this, Observer {
            val imgUrl = it?.get(0)
            if (imgUrl != null) {
                uploadImg = imgUrl
                Glide.with(this).applyDefaultRequestOptions(RequestOptions().centerCrop()).load(imgUrl).into(iv_avatar)
            }
        })
        viewModel.verifyCodeStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {showProgress()} else {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        // A successful SMS send starts the view model's countdown, whose ticks arrive through
        // countDownLiveData.
        viewModel.verifyCode.observe(this, Observer {
            viewModel.codeCountDown()
        })
        // The send button shows the countdown text and stays disabled until the text returns to
        // the idle "get verification code" string, which prevents resends while counting.
        viewModel.countDownLiveData.observe(this, Observer {
            btn_send_verify_code.text = it
            btn_send_verify_code.isEnabled = (it == getString(R.string.get_verification_code))
        })
        viewModel.registerStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {showProgress()} else {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        // After a successful registration every input is locked, so the same form cannot be
        // submitted a second time.
        viewModel.register.observe(this, Observer {
            setUIStatus(false)
            ToastUtils.showShortToast(getString(R.string.register_success_tip))
        })
        viewModel.merchantStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {showProgress()} else {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        // Inputs stay editable unless checkStatus is exactly 0. A null checkStatus still leaves
        // the form enabled.
        viewModel.merchant.observe(this, Observer {
            uploadImg = it?.avatar
            region = it?.region
            setUIStatus(it?.checkStatus == null || it.checkStatus != 0)
            inflateUI(it)
        })
        viewModel.editStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {showProgress()} else {dismissProgress()}
            if (it != null && it.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        // Returns the new avatar URL and shop name to the caller, each only when it is not blank,
        // then closes the screen.
        viewModel.edit.observe(this, Observer {
            ToastUtils.showShortToast("修改店铺信息成功！")
            val intent = Intent()
            if (!uploadImg.isNullOrBlank()) {intent.putExtra(EXTRAS_MERCHANT_AVATAR, uploadImg)}
            if (!merchantName.isNullOrBlank()) {intent.putExtra(EXTRAS_MERCHANT_NAME, merchantName)}
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        // Edit mode loads the merchant only when merchantId resolves to a value. Register mode
        // needs the label tree, taken from the in-memory cache under "label_info" when present,
        // otherwise requested.
        if (!isRegister) {
            if (merchantId != null) {
                viewModel.requestMerchantInfo(merchantId!!)
            }
        } else {
            val labelCache = CacheMemoryUtils.getInstance().get("label_info") as List<MenuType>?
            if (labelCache == null) {viewModel.requestLabel()} else {handleLabel(labelCache)}
        }
        // initUI ends by enabling every input; a merchant result arriving later may disable them
        // again.
        initUI()
    }

    private val timeStr = arrayOf(":00",":30")
    /**
     * Builds 49 half-hour labels: "00:00", "00:30", …, "23:30", then "24:00". Hours below 10 get a
     * leading zero, e.g. i = 8 with ":30" gives "08:30".
     */
    private val shopTimes:ArrayList<String> by lazy {
        val list = ArrayList<String>()
        for (i in 0..23) {
            timeStr.indices.forEach {
                list.add(if (i < 10) "0$i${timeStr[it]}" else "$i${timeStr[it]}")
            }
        }
        list.add("24:00")
        list
    }
    /**
     * Opening times get 48 entries without "24:00" and closing times get 48 entries without
     * "00:00", so endTime[k] equals shopTimes[k + 1]. For example, options1 = 17 and options2 = 35
     * produce "08:30 ~ 18:00".
     */
    private fun initTimePickerView() {
        val startTime: MutableList<String> = ArrayList()
        startTime.addAll(shopTimes)
        startTime.remove("24:00")
        val endTime: MutableList<String> = ArrayList()
        endTime.addAll(shopTimes)
        endTime.remove("00:00")
        // The picker is built once and reused by the open-time click. setNPicker gives two
        // independent columns, and no ordering between start and end is enforced.
        if (pvBusiness == null) {
            pvBusiness = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, options2: Int, _, _ ->
                tv_open_time.text = "${startTime[options1]} ~ ${endTime[options2]}"
            }).setLayoutRes(R.layout.picker_opening_time
            ) {
                // The custom layout's finish button must call returnData to fire the select
                // listener before dismissing. Outside taps are disabled, so this button is the way
                // out.
                it.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    pvBusiness?.returnData()
                    pvBusiness?.dismiss()
                }
            }
                .setOutSideCancelable(false)
                .build()
            pvBusiness?.setNPicker(startTime, endTime, null)
        }
    }

    private fun registerListeners() {
        tv_pca.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
        btn_send_verify_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        tv_open_time.setOnClickListener(this)
        ll_shop_type.setOnClickListener(this)
        tv_bank_name.setOnClickListener(this)
        // Keeps merchantName in step with the name field; the edit result observer reads it when
        // building the returned intent.
        et_name.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                merchantName = s?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    private var merchantName: String ?= null
    /**
     * Both values come lazily from MerchantIdProvider and UserProvider on first access and are not
     * re-read afterwards.
     */
    private val merchantId: Int? by lazy(MerchantIdProvider)
    private val user:LoginResult? by lazy(UserProvider)
    /**
     * Only the register flag is taken from the intent; a missing extra means edit mode.
     */
    override fun initDelivery(intent: Intent) {
        isRegister = intent.getBooleanExtra(EXTRAS_IS_REGISTER, false)
    }

    /**
     * Enables or disables every editable view and both action buttons together; this is the single
     * switch used for review lock and post-registration lock.
     */
    private fun setUIStatus(enable: Boolean) {
        et_name.isEnabled = enable
        iv_avatar.isEnabled = enable
        tv_pca.isEnabled = enable
        et_address_detail.isEnabled = enable
        et_contact.isEnabled = enable
        tv_open_time.isEnabled = enable
        et_login_account.isEnabled = enable
        et_login_pwd.isEnabled = enable
        et_verify_code.isEnabled = enable
        btn_send_verify_code.isEnabled = enable
        btn_submit.isEnabled = enable
        et_alipay.isEnabled = enable
        et_link_account.isEnabled = enable
        tv_bank_name.isEnabled = enable
        et_bank_card.isEnabled = enable
        et_bank_account.isEnabled = enable
        et_promoter.isEnabled = enable
        ll_shop_type.isEnabled = enable
    }

    /**
     * Copies the loaded merchant into the form. The merchant's second label and labelId are
     * rebuilt into selectMenuType, so a save without reopening the type picker keeps the existing
     * category.
     */
    private fun inflateUI(merchant: Merchant?) {
        val region: String?
        if (merchant != null) {
            et_name.setText(merchant.name ?: "")
            et_address_detail.setText(merchant.address ?: "")
            et_contact.setText(merchant.contactPhone ?: "")
            tv_open_time.text = merchant.businessHours ?: ""
            Glide.with(this).applyDefaultRequestOptions(RequestOptions().
                placeholder(R.drawable.image_placeholder).error(R.drawable.image_load_failed)).
                load(merchant.avatar).into(iv_avatar)
            // The button reads "审核中" (under review) when checkStatus is 0 or null, and "保存" (save)
            // otherwise.
            btn_submit.text = if ((merchant.checkStatus ?: 0) == 0) "审核中" else "保存"
            et_alipay.setText(merchant.alipayAccount ?: "")
            et_link_account.setText(merchant.alipayAccountName ?: "")
            tv_bank_name.text = merchant.bankName ?: ""
            et_bank_card.setText(merchant.bankAccount ?: "")
            et_bank_account.setText(merchant.bankAccountName ?: "")
            tv_first_type.text = merchant.firstLabel ?: ""
            tv_second_type.text = merchant.secondLabel ?: ""
            et_promoter.setText(merchant.bdUser ?: "")
            region = merchant.region
            selectMenuType = MenuType()
            selectMenuType?.name = merchant.secondLabel
            selectMenuType?.labelId = merchant.labelId ?: 0

        } else {
            region = null
        }
        // Region is stored as parts separated by "|" or "#", and the first three are shown joined
        // by spaces, e.g. "A|B#C" gives "A B C". The split needs at least three parts.
        if (region != null) {
            val split = region.split("|", "#")
            tv_pca.text = split[0] + " " + split[1] + " " + split[2]
        }
        val address = merchant?.address
        if (address != null) {
            et_address_detail.setText(address)
        }
    }

    /**
     * Login account, password, verification code and promoter rows exist only in register mode.
     * The withdrawal rows show when no user is cached or the user's parentId is 0.
     */
    private fun initUI() {
        ll_promoter.visibility = if (isRegister) View.VISIBLE else View.GONE
        divider_promoter.visibility = if (isRegister) View.VISIBLE else View.GONE
        ll_login_account.visibility = if (isRegister) View.VISIBLE else View.GONE
        divider_account.visibility = if (isRegister) View.VISIBLE else View.GONE
        ll_login_pwd.visibility = if (isRegister) View.VISIBLE else View.GONE
        divider_pwd.visibility = if (isRegister) View.VISIBLE else View.GONE
        ll_verify_code.visibility = if (isRegister) View.VISIBLE else View.GONE
        ll_withdraw_label.visibility = if (user == null || user?.user?.parentId == 0) View.VISIBLE else View.GONE
        ll_put_forward.visibility = if (user == null || user?.user?.parentId == 0) View.VISIBLE else View.GONE
        setUIStatus(true)
    }

    private var selectMenuType: MenuType ?= null
    /**
     * Null or empty label lists are ignored. Otherwise it rebuilds the two picker lists in
     * parallel: for every top-level label it adds its child list, or an empty list when it has
     * none. Index i in secondMenuList then always matches index i in firstMenuList.
     */
    private fun handleLabel(labels: List<MenuType>?) {
        if (labels != null && !labels.isEmpty()) {
            // During registration with nothing chosen yet, it preselects the first top-level label
            // and its first child, so a valid category exists before the picker is ever opened.
            if (isRegister && selectMenuType == null) {
                tv_first_type.text = labels[0].name
                val childlabels = labels[0].childlabels
                if (childlabels != null && !childlabels.isEmpty()) {
                    tv_second_type.text = childlabels[0].name
                    selectMenuType = childlabels[0]
                }
            }
            firstMenuList.clear()
            firstMenuList.addAll(labels)
            secondMenuList.clear()
            labels.forEach {
                val secondList = it.childlabels ?: ArrayList()
                secondMenuList.add(secondList)
            }
            // The flag is cleared after use, so a later label delivery does not reopen the picker
            // unasked.
            if (showLabelPic) {showPickTypePickerView()}
            showLabelPic = false
        }
    }

    private val firstMenuList: ArrayList<MenuType> by lazy { ArrayList<MenuType>() }
    private val secondMenuList: ArrayList<ArrayList<MenuType>> by lazy { ArrayList<ArrayList<MenuType>>() }
    private var pvType: OptionsPickerView<Any>? = null
    /**
     * Built once as a linked two-level picker. Choosing (i, j) shows firstMenuList[i] and stores
     * secondMenuList[i][j] as the category whose labelId gets submitted.
     */
    private fun showPickTypePickerView() {
        if (pvType == null) {
            pvType = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, options2: Int, _, _ ->
                tv_first_type.text = firstMenuList[options1].pickerViewText
                selectMenuType = secondMenuList[options1][options2]
                tv_second_type.text = selectMenuType!!.pickerViewText
            }).setCyclic(false, false, false).build()
            pvType!!.setPicker(firstMenuList, secondMenuList)
        }
        pvType?.show()
    }

    /**
     * Crops to a 1:1 square, writing to a timestamp-named JPEG in the external cache directory.
     * UCrop delivers the result to onActivityResult under UCrop.REQUEST_CROP.
     */
    private fun cropImg(uri: Uri) {
        val crop = UCrop.of(uri, Uri.fromFile(File(externalCacheDir, System.currentTimeMillis().toString() + ".jpg")))
        val options = UCrop.Options()
        options.setToolbarColor(ContextCompat.getColor(this, R.color.orange))
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.orange))
        crop.withOptions(options).withAspectRatio(1.0f, 1.0f).start(this)
    }
    /**
     * Opens a single-image picker that can also take a photo, saved through the app's file
     * provider authority. The selection comes back under REQUEST_CODE_CHOOSE_PIC.
     */
    private fun takePhoto() {
        Matisse.from(this).choose(MimeType.ofImage())
            .capture(true)
            .countable(true)
            .maxSelectable(1)
            .thumbnailScale(0.85f)
            .captureStrategy(CaptureStrategy(false, "com.bratatro.citygroup.business.fileProvider"))
            .theme(R.style.MatisseStyle)
            .imageEngine(GlideEngine())
            .forResult(REQUEST_CODE_CHOOSE_PIC)
    }
    /**
     * Asks for storage and camera together and continues past the rationale without a prompt. A
     * grant opens the picker; a permanent denial opens the app's permission settings page.
     */
    private fun requestPermission() {
        AndPermission.with(this).runtime()
            .permission(Permission.Group.STORAGE, Permission.Group.CAMERA)
            .rationale { _, _, executor -> executor.execute() }
            .onGranted { takePhoto() }
            .onDenied {
                // permanently denied: send the user to the app settings
                if (AndPermission.hasAlwaysDeniedPermission(this, it)) {
                    AndPermission.with(this).runtime().setting().execute(REQUEST_CODE_REQUEST_PERMISSION)
                }
            }
            .start()
    }

    /**
     * Drives the avatar chain: a picked image is cropped, and the crop is compressed and uploaded.
     * The address branch also fills the region and street fields from the map screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_PIC && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainResult(data)
            // Only the first selected URI is cropped; maxSelectable(1) makes it the only one.
            if (result != null && result[0] != null) {cropImg(result[0])}
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val cropResult = if (data != null) {UCrop.getOutput(data)?.path} else {null}
            // Luban compression runs on the io scheduler and the upload is started back on the
            // main thread. Any failure on the way shows the "image processing failed" toast, and
            // no upload is requested.
            Observable.just(cropResult).subscribeOn(Schedulers.io())
                .map { Luban.with(this).load(it).get()[0] }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { viewModel.requestUpload(it) }, Consumer { ToastUtils.showShortToast("图片处理失败") })
        } else if (requestCode == REQUEST_CODE_SELECT_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            // These keys have the same values as EXTRAS_LAT_LON, EXTRAS_PCA and EXTRAS_ADDRESS.
            // Region and address fields change only when a region string came back.
            val latlng = data.getParcelableExtra<LatLng>("lat_lon")
            lat = latlng?.latitude
            lon = latlng?.longitude
            pca = data.getStringExtra("pca")
            address = data.getStringExtra("address")
            if (pca != null) {
                val split = pca?.split("|", "#")
                tv_pca.text = split!![0] + " " + split[1] + " " + split[2]
                et_address_detail.setText(address)
                // Places the cursor at the end of the filled address and focuses it, ready for
                // house-number details.
                et_address_detail.setSelection(address?.length ?: 0)
                et_address_detail.requestFocus()
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_avatar -> requestPermission()
            R.id.tv_pca -> startActivityForResult(Intent(this, SelectAddressInMapActivity::class.java), REQUEST_CODE_SELECT_ADDRESS)
            R.id.tv_open_time -> pvBusiness?.show()
            // The account is checked with isAccountValid before an SMS is requested, because the
            // code is sent to that phone number.
            R.id.btn_send_verify_code -> {if (isAccountValid()) viewModel.requestSendSms(et_login_account.text.toString())}
            R.id.btn_submit -> {
                if (isValid()) {
                    if (isRegister) {
                        val registerInfo = RegisterInfo()
                        registerInfo.contactPhone = et_contact.text.toString()
                        // The password is sent as its MD5 hex string, never as typed.
                        registerInfo.passWord = EncryptUtils.encryptMD5ToString(et_login_pwd.text.toString())
                        registerInfo.smsCode = et_verify_code.text.toString()
                        registerInfo.region = pca
                        registerInfo.longitude = lon.toString()
                        registerInfo.latitude = lat.toString()
                        registerInfo.name = et_name.text.toString()
                        registerInfo.avatar = uploadImg
                        registerInfo.address = et_address_detail.text.toString()
                        registerInfo.phone = et_login_account.text.toString()
                        registerInfo.businessHours = tv_open_time.text.toString()
                        val promoter = et_promoter.text
                        if (!promoter.isNullOrBlank()) {registerInfo.bdUser = promoter.toString()}
                        registerInfo.alipayAccount = et_alipay.text.toString()
                        registerInfo.alipayAccountName = et_link_account.text.toString()
                        registerInfo.bankName = tv_bank_name.text.toString()
                        registerInfo.bankAccount = et_bank_card.text.toString()
                        registerInfo.bankAccountName = et_bank_account.text.toString()
                        if (selectMenuType != null) {registerInfo.labelId = selectMenuType!!.labelId}
                        viewModel.requestRegister(registerInfo)
                    } else {
                        val merchant = Merchant()
                        merchant.longitude = lon?.toString()
                        merchant.latitude = lat?.toString()
                        // A region picked on the map in this session takes priority over the
                        // region the merchant was loaded with.
                        merchant.region = if (pca != null) pca else region
                        merchant.name = et_name.text.toString()
                        merchant.avatar = uploadImg
                        merchant.address = et_address_detail.text.toString()
                        merchant.businessHours = tv_open_time.text.toString()
                        merchant.merchantId = merchantId
                        merchant.contactPhone = et_contact.text.toString()
                        merchant.alipayAccount = et_alipay.text.toString()
                        merchant.alipayAccountName = et_link_account.text.toString()
                        merchant.bankName = tv_bank_name.text.toString()
                        merchant.bankAccount = et_bank_card.text.toString()
                        merchant.bankAccountName = et_bank_account.text.toString()
                        if (selectMenuType != null) {merchant.labelId = selectMenuType!!.labelId}
                        viewModel.requestEditMerchant(merchant)
                    }
                }
            }
            // Labels from the cache open the picker at once through handleLabel. Otherwise a
            // request is sent unless one is already in flight, and the picker opens when its
            // result arrives.
            R.id.ll_shop_type -> {
                showLabelPic = true
                val labelCache = CacheMemoryUtils.getInstance().get("label_info") as List<MenuType>?
                if (labelCache != null) {handleLabel(labelCache)} else {
                    if (viewModel.labelStatus.value != NetworkState.LOADING) {
                        showProgress()
                        viewModel.requestLabel()
                    }
                }
            }
            R.id.tv_bank_name -> showBankPickView()
        }
    }

    /**
     * Fixed list of bank names for the single-column bank picker; the chosen name is shown in
     * tv_bank_name and submitted as typed text.
     */
    private val bankName: List<String> by lazy { listOf("工商银行", "农业银行", "邮政银行", "建设银行", "中国银行", "中国招商银行", "中信银行", "光大银行" ) }
    var pvBusiness: OptionsPickerView<String>? = null
    private var pvBank: OptionsPickerView<String>? = null
    /**
     * The bank picker is built on first use and reused afterwards.
     */
    private fun showBankPickView() {
        if (pvBank == null) {
            pvBank = OptionsPickerBuilder(this, OnOptionsSelectListener { options1: Int, _, _, _ ->
                tv_bank_name.text = bankName[options1]
            }).setCyclic(false, false, false).build()
            pvBank!!.setPicker(bankName)
        }
        pvBank?.show()
    }

    /**
     * Checks run in on-screen order and stop at the first failure, marking that field or toasting
     * a message. Account, password and verification code are checked only in register mode.
     */
    private fun isValid(): Boolean {
        if (et_name.text.isNullOrBlank()) {
            EditTextUtil.setError(et_name, "请输入店铺名称！")
            return false
        }
        if (uploadImg.isNullOrEmpty()) {
            ToastUtils.showShortToast("请选择店铺头像！")
            return false
        }
        if (tv_pca.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择省市区！")
            return false
        }
        if (tv_second_type.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择店铺分类！")
            return false
        }
        if (et_address_detail.text.isNullOrBlank()) {
            EditTextUtil.setError(et_address_detail, "请输入详细地址！")
            return false
        }
        if (et_contact.text.isNullOrBlank()) {
            EditTextUtil.setError(et_contact, "请输入联系方式！")
            return false
        }
        if (tv_open_time.text.isNullOrBlank()) {
            ToastUtils.showShortToast("请选择营业时间！")
            return false
        }
        if (isRegister) {
            if (!isAccountValid()) {
                return false
            }
            if (et_login_pwd.text.isNullOrBlank()) {
                EditTextUtil.setError(et_login_pwd, "请输入登录密码！")
                return false
            }
            // Passwords shorter than 6 characters are rejected before hashing.
            if (et_login_pwd.length() < 6) {
                EditTextUtil.setError(et_login_pwd, "密码长度最小6位！")
                return false
            }
            if (et_verify_code.text.isNullOrBlank()) {
                EditTextUtil.setError(et_verify_code, "请输入验证码！")
                return false
            }
        }
        return true
    }

    /**
     * The login account must be non-blank and pass RegexUtils.isMobileSimple; this check is shared
     * by SMS sending and form validation.
     */
    private fun isAccountValid(): Boolean {
        if (et_login_account.text.isNullOrBlank()) {
            EditTextUtil.setError(et_login_account, "请输入登录账号！")
            return false
        }
        if (!RegexUtils.isMobileSimple(et_login_account.text)) {
            EditTextUtil.setError(et_login_account, "手机号格式错误！")
            return false
        }
        return true
    }

    /**
     * The three request codes tell apart the results handled in onActivityResult. The EXTRAS_ keys
     * name the intent extras passed between this screen and its callers.
     */
    companion object {
        const val REQUEST_CODE_CHOOSE_PIC = 100
        const val REQUEST_CODE_REQUEST_PERMISSION = 200
        const val REQUEST_CODE_SELECT_ADDRESS = 300
        const val EXTRAS_PCA = "pca"
        const val EXTRAS_MERCHANT_NAME = "merchant_name"
        const val EXTRAS_MERCHANT_AVATAR = "merchant_avatar"
        const val EXTRAS_LAT_LON = "lat_lon"
        const val EXTRAS_ADDRESS = "address"
        const val EXTRAS_IS_REGISTER = "is_register"
    }
}
