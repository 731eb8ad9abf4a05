/*
 * Runs a phone-based login screen in which one input field serves as either a password box or a
 * numeric verification-code box, chosen by a radio group. Button clicks are checked locally, then
 * sent as requests to LoginViewModel, whose LiveData results this activity observes. The observers
 * show or hide progress, report errors, start the resend countdown, and move to the next screen
 * once login succeeds. The view model has to be obtained before the observers are registered, so
 * initAction sets it first.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil
import com.bratatro.citygroup.business.viewmodel.LoginViewModel
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CacheMemoryUtils
import com.github.carecluse.superutil.RegexUtils
import kotlinx.android.synthetic.main.act_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Assigned at the start of initAction; any use before that throws
    // UninitializedPropertyAccessException.
    private lateinit var viewModel: LoginViewModel

    companion object {
        const val REQUEST_CODE_FORGET_PWD = 10
    }

    override fun init() {
        // The layout is inflated before super.init() runs, so the synthetic view references
        // resolve against act_login from then on.
        setContentView(R.layout.act_login)
        super.init()
    }

    override fun initAction() {
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        registRequestListeners()
        // Both branches capture the current text before clearing the field, restore what the tag
        // holds, then store the captured text in the tag. For example, typing "abc" as a password
        // and switching to code mode leaves the field empty with tag "abc". Typing "12" and
        // switching back shows "abc" with tag "12".
        rg_login_state.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_login_password -> {
                    val editable = et_pwd.text
                    et_pwd.transformationMethod = PasswordTransformationMethod()
                    et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    et_pwd.hint = "密码"
                    // Passwords are capped at 16 characters, while code mode further down allows 4
                    // digits.
                    et_pwd.filters = arrayOf(InputFilter.LengthFilter(16))
                    et_pwd.setText("")
                    // restore the input kept for this mode and keep the other mode's input in the tag
                    if (et_pwd.tag != null) {
                        val tag: Editable = et_pwd.tag as Editable
                        et_pwd.setText(tag)
                        et_pwd.setSelection(tag.length)
                    }
                    et_pwd.tag = editable
                    // The get-code button is hidden here and is visible only in code mode.
                    bt_get_code.visibility = View.GONE
                }
                R.id.rb_login_quick -> {
                    val editable = et_pwd.text
                    et_pwd.transformationMethod = HideReturnsTransformationMethod()
                    et_pwd.inputType = InputType.TYPE_CLASS_NUMBER
                    et_pwd.filters = arrayOf(InputFilter.LengthFilter(4))
                    et_pwd.hint = "验证码"
                    et_pwd.setText("")
                    if (et_pwd.tag != null) {
                        val tag: Editable = et_pwd.tag as Editable
                        et_pwd.setText(tag)
                        et_pwd.setSelection(tag.length)
                    }
                    et_pwd.tag = editable
                    bt_get_code.visibility = View.VISIBLE
                }
            }
        }
        tv_register.setOnClickListener(this)
        bt_login.setOnClickListener(this)
        bt_get_code.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
        tv_agreement_2.setOnClickListener(this)

        // Returning true consumes the long press, so no click is delivered afterwards.
        iv_logo.setOnLongClickListener {
            startActivity(Intent(this, ChangeBaseUrlActivity::class.java))
            return@setOnLongClickListener true
        }
    }

    private fun registRequestListeners() {
        viewModel.countDownLiveData.observe(this, Observer {
            bt_get_code.text = it
            // The button is enabled only when its text equals the get_verification_code string;
            // any other value, such as a countdown label, disables it.
            bt_get_code.isEnabled = (it == getString(R.string.get_verification_code))
        })
        viewModel.verifyCode.observe(this, Observer {
            // The countdown starts whenever verifyCode emits, regardless of the emitted value.
            viewModel.codeCountDown()
        })
        viewModel.verifyCodeStatus.observe(this, Observer {
            // Any state other than LOADING, including null, hides the progress; an error is
            // reported only when the state carries a throwable.
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            if (it?.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        viewModel.loginStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            if (it?.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })

        viewModel.login.observe(this, Observer {
            if (it != null) {
                // A null store counts as not equal to 1. Such users are cached only in memory and
                // sent to MerchantInfoActivity, while checked users are cached through
                // CacheDoubleUtils and go to MainActivity.
                if (it.store?.checkStatus == 1) {
                    CacheDoubleUtils.getInstance().put("user_info", it)
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    CacheMemoryUtils.getInstance().put("user_info", it)
                    startActivity(Intent(this, MerchantInfoActivity::class.java))
                }
                // Finishing removes the login screen, so back does not return to it.
                finish()
            }
        })

        viewModel.agreementStatus.observe(this, Observer {
            if (it == NetworkState.LOADING) showProgress() else dismissProgress()
            if (it?.throwable != null) {
                NetworkError.error(this, it.throwable!!)
            }
        })
        viewModel.agreement.observe(this, Observer {
            if (it != null) {
                startActivity(Intent(this, SimpleTitleWebActivity::class.java).apply {
                    // The title extra is added only when the title is non-null; content is always
                    // put.
                    it.title?.let {
                        putExtra("title", it)
                    }
                    putExtra("content", it.content)
                })
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_register -> {
                startActivity(Intent(this, MerchantInfoActivity::class.java).apply {
                    putExtra("is_register", true)
                })
            }
            R.id.bt_login -> {
                if (isValid()) {
                    // The same field text is sent as either the password or the code: the password
                    // argument is null in code mode and the code argument is null in password
                    // mode.
                    viewModel.requestLogin(
                        et_phone.text.toString(),
                        if (rb_login_quick.isChecked) null else et_pwd.text.toString(),
                        if (rb_login_password.isChecked) null else et_pwd.text.toString()
                    )
                }
            }
            R.id.bt_get_code -> {
                if (isPhoneValid()) {
                    // Only the phone number is validated before a code is requested.
                    viewModel.requestVerifyCode(et_phone.text.toString())
                }
            }
            R.id.tv_forget -> {
                startActivityForResult(
                    Intent(this, ChangePasswordActivity::class.java).apply {
                        putExtra("change_type", ChangePasswordActivity.CHANGE_TYPE_FORGET)
                    },
                    REQUEST_CODE_FORGET_PWD
                )
            }
            R.id.tv_agreement_2 -> {
                viewModel.requestAgreement(1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, a cancelled result, missing data, or a missing phone all leave
        // the screen unchanged.
        if (requestCode == REQUEST_CODE_FORGET_PWD && resultCode == Activity.RESULT_OK && data != null) {
            val phone = data.getStringExtra("phone")
            if (phone != null)
                // The returned password is used directly with no code, which bypasses isValid.
                viewModel.requestLogin(
                    phone,
                    data.getStringExtra("password"),
                    null
                )
        }
    }

    private fun isPhoneValid(): Boolean {
        // A null or blank number is rejected before the format check, and each failure sets an
        // error on the phone field.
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

    private fun isValid(): Boolean {
        if (!isPhoneValid())
            return false

        if (et_pwd.text.isNullOrBlank()) {
            // The message names the code or the password, depending on which radio button is
            // checked.
            EditTextUtil.setError(et_pwd, "请输入" + if (rb_login_quick.isChecked) "验证码！" else "密码！")
            return false
        }
        return true
    }
}
