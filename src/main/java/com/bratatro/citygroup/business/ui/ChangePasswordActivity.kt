/*
 * Lets a user change or recover a password using a phone number, a verification code and a new
 * password. The change type in the launching intent sets the toolbar title and decides whether a
 * logged-in user's cached phone number is filled in and locked. Clicks check the form and then
 * call ChangePasswordViewModel. Its LiveData streams drive the progress dialog, error reporting
 * and the countdown on the code button. After a successful update, the activity returns the phone
 * and new password to the caller with RESULT_OK and finishes.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.view.View
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.request.Result
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil
import com.bratatro.citygroup.business.viewmodel.ChangePasswordViewModel
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.ToastUtils
import kotlinx.android.synthetic.main.activity_change_password.*

/**
 *
 * 修改密码
 *
 */
class ChangePasswordActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val EXTRAS_CHANGE_TYPE = "change_type"
        const val EXTRAS_PASSWORD = "password"
        const val EXTRAS_PHONE = "phone"
        const val CHANGE_TYPE_MODIFY = 1 //修改密码
        const val CHANGE_TYPE_FORGET = 2 //找回密码
    }

    // A missing extra, or any value other than 1 or 2, is handled like modify mode, because the
    // title falls back to change_password.
    private val type by lazy {
        intent.getIntExtra(EXTRAS_CHANGE_TYPE, CHANGE_TYPE_MODIFY)
    }

    private lateinit var viewModel: ChangePasswordViewModel

    override fun init() {
        setContentView(R.layout.activity_change_password)
        viewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)
        super.init()
    }

    override fun initView() {
        val title = when (type) {
            CHANGE_TYPE_MODIFY -> getString(R.string.change_password)//修改密码
            CHANGE_TYPE_FORGET -> getString(R.string.find_back_password)//找回密码
            else -> getString(R.string.change_password)
        }
        initToolbar(title)

        //如果用户已登录系统缓存中存有登录结果，提取用户手机号
        CacheDoubleUtils.getInstance().getParcelable("user_info", LoginResult.CREATOR)?.let { loginResult ->
            val jwtToken = loginResult.jwtToken
            // The phone field is locked only in modify mode with a non-blank cached token. In
            // forget mode, or with no cached user_info, the field stays editable.
            if (jwtToken != null && !jwtToken.isBlank() && type == CHANGE_TYPE_MODIFY) {
                et_phone.setText(loginResult.user?.phone ?: "")
                et_phone.isEnabled = false
            }
        }
    }

    override fun initAction() {
        viewModel.updatePwdStatus.observe(this, Observer<NetworkState> { state ->
            if (state == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            // Loading, success and failure all pass through this observer. Only states that carry
            // a throwable are reported, and the progress dialog is dismissed first.
            state?.throwable?.let { NetworkError.error(this@ChangePasswordActivity, it) }
        })

        viewModel.updatePwd.observe(this, Observer<Result> {
            ToastUtils.showShortToast("修改密码成功！")
            val intent = Intent()
            // The phone and new password go back to the caller so it can use the new credentials.
            intent.putExtra(EXTRAS_PHONE, et_phone.text.toString())
            intent.putExtra(EXTRAS_PASSWORD, et_new_pwd.text.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        })

        viewModel.countDownLiveData.observe(this, Observer<String> {
            btn_send_verify_code.text = it
            // The button is enabled only when the text equals the get-code label. While the
            // countdown shows any other text, for example a remaining-seconds string, a second
            // code request cannot be sent.
            btn_send_verify_code.isEnabled = it == getString(R.string.get_verification_code)
        })

        viewModel.verifyCode.observe(this, Observer<Result> {
            // The countdown starts only after the code request delivers a result, so a failed
            // request leaves the button enabled.
            viewModel.codeCountDown()
        })
        viewModel.verifyCodeStatus.observe(this, Observer<NetworkState> { state ->
            if (state == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            state?.throwable?.let { NetworkError.error(this@ChangePasswordActivity, it) }
        })

        btn_send_verify_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

    }

    private fun isPhoneValid(): Boolean {
        // Checks run in order: first empty, then format. Only the first failure marks the field.
        if (et_phone.text.isNullOrBlank()) {
            EditTextUtil.setError(et_phone, "请输入手机号！")
            return false
        }
        if (!RegexUtils.isMobileSimple(et_phone.text)) {
            EditTextUtil.setError(et_phone, "手机号格式错误！")
            return false
        }
        return true
    }

    // Fields are checked phone first, then code, then password. The first failure returns at once,
    // so only one field shows an error per submit.
    private fun isValid(): Boolean {
        if (!isPhoneValid()) {
            return false
        }
        if (et_verify_code.text.isNullOrBlank()) {
            EditTextUtil.setError(et_verify_code, "请输入验证码！")
            return false
        }

        if (et_new_pwd.text.isNullOrBlank()) {
            EditTextUtil.setError(et_new_pwd, "请输入新密码！")
            return false
        }

        // This check comes after the blank check. A five-character password such as "abc12" is
        // rejected, while "abc123" passes.
        if (et_new_pwd.length() < 6) {
            EditTextUtil.setError(et_new_pwd, "密码长度最小6位！")
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Requesting a code only needs a valid phone. The code and password fields are checked
            // only on submit.
            R.id.btn_send_verify_code -> if (isPhoneValid()) {
                viewModel.requestVerifyCode(et_phone.text.toString())
            }
            R.id.btn_submit -> if (isValid()) {
                val phone = et_phone.text.toString()
                val pwd = et_new_pwd.text.toString()
                val code = et_verify_code.text.toString()
                viewModel.requestUpdatePwd(phone, pwd, code)
            }
        }
    }
}
