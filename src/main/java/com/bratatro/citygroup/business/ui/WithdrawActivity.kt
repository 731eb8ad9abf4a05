/*
 * Shows the merchant's withdrawable balance and the payout account, lets the user pick the account
 * and submit a withdrawal of the whole balance. WithdrawViewModel is the data source: initAction
 * subscribes to its four LiveData streams and then asks for the balance. Each balance result sets
 * the default account and redraws the screen through inflateUI. The screen state lives in two
 * fields shared with the inner ChooseDialog, balance and defaultAccount. The dialog writes
 * defaultAccount, and showWithdrawDlg reads it when building the request.
 */
package com.bratatro.citygroup.business.ui

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.finance.Balance
import com.bratatro.citygroup.business.data.model.finance.WithdrawReq
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.utils.MoneyTextUtil
import com.bratatro.citygroup.business.viewmodel.WithdrawViewModel
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.TimeUtils
import com.github.carecluse.superutil.ToastUtils
import java.util.Calendar

class WithdrawActivity : BaseActivity(), View.OnClickListener {

    private var balance: Balance? = null
    private lateinit var viewModel: WithdrawViewModel
    /**
     * -1 means no usable account; this class only ever assigns -1, ACCOUNT_TYPE_ALIPAY or
     * ACCOUNT_TYPE_BANK.
     */
    private var defaultAccount = -1 //1阿里2微信3银行
    /**
     * Built on the first tap of the account row and reused afterwards, so its onCreate, which
     * fills in the account texts, runs only on the first show.
     */
    private val chooseDlg: ChooseDialog by lazy {
        ChooseDialog(this)
    }

    companion object {
        const val ACCOUNT_TYPE_ALIPAY = 1
        const val ACCOUNT_TYPE_WECHAT = 2
        const val ACCOUNT_TYPE_BANK = 3
    }

    override fun init() {
        setContentView(R.layout.activity_withdraw)
        super.init()
    }

    override fun initView() {
        val title = getString(R.string.withdraw)
        initToolbar(title)

        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        // The pattern letters take yesterday's date; the digits "24:00" are not pattern letters
        // and are copied as fixed text, so the tip names the end of yesterday.
        val lastDate = TimeUtils.date2String(calendar.time, "yyyy-MM-dd 24:00")
        val tip = findViewById<TextView>(R.id.tv_tip)
        tip.setText(getString(R.string.withdraw_tip, lastDate))
    }

    override fun initAction() {
        findViewById<LinearLayout>(R.id.ll_withdraw_account).setOnClickListener(this)
        findViewById<Button>(R.id.btn_withdraw_info).setOnClickListener(this)

        viewModel = ViewModelProviders.of(this).get(WithdrawViewModel::class.java)
        // The progress indicator stays up only while the state is LOADING; any other state hides
        // it, and any attached throwable goes to NetworkError for display.
        viewModel.balanceStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            it?.throwable?.apply {
                NetworkError.error(this@WithdrawActivity, this)
            }
        })
        viewModel.balance.observe(this, Observer {
            balance = it
            // Alipay wins when both accounts are filled; bank is used only when Alipay is blank;
            // with both blank the value is -1. Example: blank Alipay and a non-blank bank account
            // give 3.
            defaultAccount = if (it?.alipayAccount.isNullOrBlank()) if (it?.bankAccount.isNullOrBlank()) -1 else ACCOUNT_TYPE_BANK else ACCOUNT_TYPE_ALIPAY
            inflateUI()
        })
        viewModel.withdrawStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            it?.throwable?.apply {
                NetworkError.error(this@WithdrawActivity, this)
            }
        })

        // Any emission on this stream is treated as success: a toast is shown and the screen
        // closes.
        viewModel.withdraw.observe(this, Observer {
            ToastUtils.showShortToast("提现申请已提交")
            finish()
        })

        //获取账号余额
        viewModel.requestGetBalance()
    }

    /**
     * Called on every balance result and again after each choice in ChooseDialog, so all view
     * state is recomputed from balance and defaultAccount.
     */
    private fun inflateUI() {
        //输入金额，显示
        findViewById<EditText>(R.id.et_withdraw_info_available).setText(MoneyTextUtil.getText(balance?.balance ?: 0.00))

        if (balance?.alipayAccount.isNullOrBlank() && balance?.bankAccount.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_withdraw_account_label).text = "提现账号异常，暂不能提现！"
            findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        } else {
            //选中拥有的账号
            if (defaultAccount == ACCOUNT_TYPE_ALIPAY) {
                findViewById<TextView>(R.id.tv_withdraw_account_label).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_zfb, 0, 0, 0)
                findViewById<TextView>(R.id.tv_withdraw_account_label).text = getText("%s账号:", "支付宝", R.color.blue)
                findViewById<TextView>(R.id.tv_withdraw_account_value).text = balance?.alipayAccount
            } else {
                findViewById<TextView>(R.id.tv_withdraw_account_label).setCompoundDrawablesWithIntrinsicBounds(R.drawable.yinlian, 0, 0, 0)
                findViewById<TextView>(R.id.tv_withdraw_account_label).text = getText("%s账号:", "银行卡", R.color.cyan)
                findViewById<TextView>(R.id.tv_withdraw_account_value).text = balance?.bankAccount
            }
        }
        //有余额且有提现账号才能提现
        findViewById<Button>(R.id.btn_withdraw_info).isEnabled = (balance?.balance ?: 0.00) > 0.00 && balance?.status != 0 && defaultAccount != -1
        //若提现账号异常，则一直失效
        if (balance?.alipayAccount.isNullOrBlank() || balance?.bankAccount.isNullOrBlank())
            findViewById<LinearLayout>(R.id.ll_withdraw_account).setOnClickListener(null)
        else
            findViewById<ImageView>(R.id.iv_arrow).visibility = View.VISIBLE

        // Elvis binds tighter than ">", so this reads (platformSubsidy ?: 0.0) > 0.0 and hides the
        // line when the subsidy is missing or zero.
        findViewById<TextView>(R.id.tv_contain_platform_subsidy_money).visibility = if (balance?.platformSubsidy
                        ?: 0.0 > 0.0) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_contain_platform_subsidy_money).setText(getString(R.string.contain_platform_subsidy_money, balance?.platformSubsidy
                ?: 0.0))
    }

    private fun showWithdrawDlg() {
        val title = getString(R.string.title_dialog)
        // The string resource is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        val message = getString(R.string.withdraw_dialog, balance?.balance)
        // Any value other than ACCOUNT_TYPE_ALIPAY, -1 included, falls back to the bank account.
        val account = if (defaultAccount == ACCOUNT_TYPE_ALIPAY) balance?.alipayAccount else balance?.bankAccount
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Html.fromHtml(message))
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog?.dismiss()
                }
                .setPositiveButton(R.string.confirm) { _, _ ->
                    val loginResutl = CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)
                    // Store and user ids default to 0 when the cached login data or its parts are
                    // absent.
                    val store = loginResutl?.store?.merchantId ?: 0
                    val user = loginResutl?.user?.uid ?: 0
                    //开始申请提现
                    viewModel.requestWithdraw(WithdrawReq(store, user, account, defaultAccount, balance!!.balance))
                }
                .show()
    }

    /**
     * Colours only the text that replaces the first "%" placeholder. The span starts at the index
     * of '%' in the pattern and runs for value.length characters, so it is correct only when the
     * placeholder is the first format item. Example: "%s账号:" with "支付宝" gives a span from 0 to 3,
     * covering exactly the inserted word.
     */
    private fun getText(str: String, value: String, color: Int): SpannableString {
        val string = String.format(str, value)
        val span = SpannableString(string)
        val colorSpan = ForegroundColorSpan(resources.getColor(color))
        span.setSpan(colorSpan, str.indexOf('%'), str.indexOf('%') + value.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // The item has no id, so onOptionsItemSelected recognises it by comparing titles.
        menu?.add(getString(R.string.withdraw_record))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /**
     * Reports every item as handled, whether or not its title matched.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.title == getString(R.string.withdraw_record)) {
            startActivity(Intent(this@WithdrawActivity, WithdrawListActivity::class.java))
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_withdraw_account -> chooseDlg.show()
            R.id.btn_withdraw_info -> showWithdrawDlg()
        }
    }

    /**
     * Bottom sheet for choosing between the Alipay and bank accounts. It reads and writes the
     * outer activity's balance and defaultAccount directly.
     */
    inner class ChooseDialog(context: Context?) : Dialog(context), View.OnClickListener {
        private val withdrawStr = "%s账号:"

        override fun onCreate(savedInstanceState: Bundle?) {
            // requestFeature must run before any content is added to the window, so it comes ahead
            // of super.onCreate and setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_choose_withdraw)
            setCanceledOnTouchOutside(true)
            //消除Dialog的边距
            window.decorView.setPadding(0, 0, 0, 0)
            // Full width, bottom gravity, no decor padding and a transparent background together
            // make the dialog sit flush along the bottom edge.
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.AnimBottom
            attributes.gravity = Gravity.BOTTOM
            window.attributes = attributes
            window.setBackgroundDrawableResource(android.R.color.transparent)
            initDlg()
        }

        private fun initDlg() {
            // Safe calls leave a row untouched if the dialog layout lacks that view.
            findViewById<LinearLayout>(R.id.ll_dlg_bank)?.setOnClickListener(this@ChooseDialog)
            findViewById<LinearLayout>(R.id.ll_dlg_alipay)?.setOnClickListener(this@ChooseDialog)
            findViewById<TextView>(R.id.tv_dlg_alipay_label)?.text = getText(withdrawStr, "支付宝", R.color.blue)
            findViewById<TextView>(R.id.tv_dlg_bank_label)?.text = getText(withdrawStr, "银行卡", R.color.cyan)
            findViewById<TextView>(R.id.tv_dlg_alipay_value)?.text = balance?.alipayAccount
            findViewById<TextView>(R.id.tv_dlg_bank_value)?.text = balance?.bankAccount
            //设置默认选中
            selectWithdraw(defaultAccount)
        }

        /**
         * Only one check mark is visible at a time; a type of -1 hides both. Writing
         * defaultAccount here is what makes the choice reach inflateUI and the withdrawal request.
         */
        private fun selectWithdraw(type: Int) {
            findViewById<ImageView>(R.id.iv_dlg_alipay_selected)?.visibility = if (type == ACCOUNT_TYPE_ALIPAY) View.VISIBLE else View.INVISIBLE
            findViewById<ImageView>(R.id.iv_dlg_bank_selected)?.visibility = if (type == ACCOUNT_TYPE_BANK) View.VISIBLE else View.INVISIBLE
            defaultAccount = type
        }

        /**
         * Any click on this listener redraws the main screen and closes the sheet, even if it
         * matched neither row.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.ll_dlg_alipay -> selectWithdraw(ACCOUNT_TYPE_ALIPAY)
                R.id.ll_dlg_bank -> selectWithdraw(ACCOUNT_TYPE_BANK)
            }
            inflateUI()
            dismiss()
        }

    }
}
