/*
 * About screen. It shows the installed version name, and three rows lead to an app-store rating
 * prompt, an update check and the terms of service. The terms are loaded through AboutViewModel:
 * requestAgreement starts the load, agreementStatus drives the progress dialog and error handling,
 * and agreement opens SimpleTitleWebActivity with the result. The update check posts the current
 * version and maps the returned CheckUpdate JSON into an UpdateAppBean.
 */
package com.bratatro.citygroup.business.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.CheckUpdate
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.utilitie.Callback
import com.bratatro.citygroup.business.utilitie.UpdateAppHttpUtil
import com.bratatro.citygroup.business.utilitie.updateApp
import com.bratatro.citygroup.business.viewmodel.AboutViewModel
import com.github.carecluse.superutil.AppUtils
import com.github.carecluse.superutil.JsonUtils
import com.github.carecluse.superutil.ToastUtils
import com.vector.update_app.UpdateAppBean

/**
 * 关于页面.
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: AboutViewModel

    override fun init() {
        // The layout is set before super.init() so it is in place before any view lookups that the
        // base init may trigger.
        setContentView(R.layout.activity_about)
        super.init()
    }

    override fun initView() {
        val title = getString(R.string.about)
        initToolbar(title)

        val textView = findViewById<TextView>(R.id.tv_version_code)
        textView.text = getString(R.string.version_code_hint, AppUtils.getAppVersionName(this))
    }

    override fun initAction() {
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)

        findViewById<LinearLayout>(R.id.ll_evaluate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_check_upgrade).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_terms_of_service).setOnClickListener(this)
        // Returning true consumes the long press, so it does not fall through to other handling.
        findViewById<ImageView>(R.id.iv_ehu_logo).setOnLongClickListener {
            true
        }

        // 用户协议
        viewModel.agreementStatus.observe(this, Observer {
            // The progress dialog shows only for a state equal to LOADING, meaning RUNNING with no
            // throwable. Any other state, including null, dismisses it.
            if (it == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            // error(null) yields FAILED without a throwable, which hides the progress dialog but
            // reports nothing.
            if (it?.throwable != null) {
                NetworkError.error(this, it.throwable)
            }
        })
        viewModel.agreement.observe(this, Observer {
            it?.let { agreement ->
                startActivity(Intent(this, SimpleTitleWebActivity::class.java).apply {
                    // The title extra is added only when it is non-null, so the receiver then
                    // finds it absent. The content is always put, even when it is null.
                    agreement.title?.let { title ->
                        putExtra("title", title)
                    }
                    putExtra("content", agreement.content)
                })
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_evaluate -> {
                // A confirmation dialog comes first. Only the positive button calls evaluate().
                AlertDialog.Builder(this)
                    .setTitle("\u63d0\u793a")
                    .setMessage("\u5373\u5c06\u53bb\u5e94\u7528\u5546\u5e97\u8bc4\u4ef7\uff0c\u7acb\u5373\u524d\u5f80\uff1f")
                    .setNegativeButton("\u53d6\u6d88") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton("\u786e\u5b9a") { dialog, _ ->
                        evaluate()
                        dialog.dismiss()
                    }
                    .show()
            }
            R.id.ll_check_upgrade -> {
                checkUpdate()
            }
            R.id.ll_terms_of_service -> {
                viewModel.requestAgreement(6)
            }
        }
    }

    private fun checkUpdate() {
        // Builds the update request against the given endpoint. The lambda sets the POST
        // parameters and the dialog theme color before checkNewApp runs.
        updateApp("common/checkUpdate", UpdateAppHttpUtil()) {
            val params = HashMap<String, String>()
            params["appType"] = "12"
            // Sends the installed version name along with appType.
            params["appVersion"] = AppUtils.getAppVersionName(this@AboutActivity)
            setParams(params)

            setThemeColor(ContextCompat.getColor(this@AboutActivity, R.color.orange))
        }.checkNewApp(Callback().apply {
            // onBefore and onAfter bracket the check with the progress dialog.
            onBefore {
                showProgress()
            }
            onAfter {
                dismissProgress()
            }
            noNewApp {
                ToastUtils.showShortToast("\u60a8\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86")
            }
            parseJson { json ->
                JsonUtils.parseObject(json, CheckUpdate::class.java).run {
                    // An appLevel of 1 gives update "Yes" with constraint true, and 0 gives "Yes"
                    // without constraint. Any other value, for example 2, gives "No".
                    UpdateAppBean()
                        .setUpdate(
                            if (appLevel == 0 || appLevel == 1) {
                                "Yes"
                            } else {
                                "No"
                            }
                        )
                        .setNewVersion(appVersion)
                        .setApkFileUrl(appUrl)
                        .setUpdateLog(updateDescription)
                        .setConstraint(appLevel == 1)
                }
            }
        })
    }

    private fun evaluate() {
        try {
            // The market scheme with this app's package name targets its store listing in whatever
            // store app handles it.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the market URI; the user gets a toast instead
            // of a crash.
            ToastUtils.showShortToast("\u6ca1\u6709\u627e\u5230\u5e94\u7528\u5546\u5e97\uff01")
        }
    }

}
