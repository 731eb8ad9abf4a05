/*
 * Lets the user create a sub-account from a phone number and password. The toolbar's confirm item
 * runs local validation, then passes both values to AddSubAccountViewModel. Two LiveData observers
 * finish the flow: addStatus drives the progress dialog and error reporting, and a non-null add
 * result shows a success toast, returns RESULT_OK to the caller and closes the screen.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.utils.EditTextUtil
import com.bratatro.citygroup.business.viewmodel.AddSubAccountViewModel
import com.github.carecluse.superutil.RegexUtils
import com.github.carecluse.superutil.ToastUtils

import kotlinx.android.synthetic.main.activity_add_sub_account.*

class AddSubAccountActivity : BaseActivity() {

    // Lazy, so the ViewModel is first fetched on use inside the lifecycle callbacks;
    // ViewModelProviders scopes it to this activity, so it survives configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this)[AddSubAccountViewModel::class.java] }

    override fun init() {
        setContentView(R.layout.activity_add_sub_account)
        super.init()
    }

    override fun initView() {
        initToolbar(getString(R.string.add_sub_account))
    }

    override fun initAction() {
        viewModel.addStatus.observe(this, Observer { state ->
            if (state == NetworkState.LOADING) showProgress() else dismissProgress()
            // Errors are reported whenever the state carries a throwable, apart from the loading
            // check above.
            state?.throwable?.let { NetworkError.error(this, it) }
        })
        viewModel.add.observe(this, Observer {
            // A null emission is ignored, so only a real result closes the screen.
            if (it != null) {
                ToastUtils.showShortToast("添加子账号成功！")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(getString(R.string.confirm_add))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The item is added without an id, so it is recognised by its title text.
        if (getString(R.string.confirm_add) == item?.title) {
            if (isValid()) {
                viewModel.addSubAccount(et_phone.text.toString(), et_password.text.toString())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun isValid(): Boolean {
        // The phone must be non-empty, exactly 11 characters and pass isMobileSimple, so a
        // 10-digit entry fails on length alone; returning on the first failure shows one field
        // error at a time.
        if (TextUtils.isEmpty(et_phone.text.toString()) || et_phone.text.length != 11 || !RegexUtils.isMobileSimple(et_phone.text.toString())) {
            EditTextUtil.setError(et_phone, getString(R.string.input_11_phone))
            return false
        }
        // The password only needs at least 6 characters here, so 5 fails and any longer length
        // passes.
        if (TextUtils.isEmpty(et_password.text.toString()) || et_password.text.length < 6) {
            EditTextUtil.setError(et_password, getString(R.string.input_6_8_number))
            return false
        }

        return true
    }
}
