/*
 * Lists sub accounts and lets the user delete one, reset its password or add a new one. User
 * actions call the view model, and the activity observes its status and result LiveData to show
 * progress, errors and toasts. After each successful change, and after the add screen returns
 * RESULT_OK, the list is queried again. Each list result replaces the adapter's data.
 */
package com.bratatro.citygroup.business.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.adapter.SubAccountAdapter
import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.SubAccount
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.request.NetworkError
import com.bratatro.citygroup.business.viewmodel.SubAccountViewModel
import com.github.carecluse.superutil.ToastUtils

/**
 * 子账号列表
 */
class SubAccountActivity : BaseActivity() {

    /**
     * Created on first use and scoped to this activity, so all observers and calls share one
     * instance.
     */
    private val viewModel: SubAccountViewModel by lazy {
        ViewModelProviders.of(this).get(SubAccountViewModel::class.java)
    }

    /**
     * The layout must be set before super.init() so that the views looked up in initView exist.
     */
    override fun init() {
        setContentView(R.layout.activity_sub_account)
        super.init()
    }

    private val adapter: SubAccountAdapter by lazy { SubAccountAdapter() }

    override fun initView() {
        val title = getString(R.string.sub_account_setting)
        initToolbar(title)
        // The empty view shows whenever the data set is empty, including after a null list result.
        adapter.setEmptyView(R.layout.layout_empty, findViewById<LinearLayout>(R.id.root_view))
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.tv_delete -> {
                        // Looks the row up by position in the activity's adapter.
                        showDeleteDlg(this@SubAccountActivity.adapter.data[position])
                    }
                    // The row is looked up by position, as for delete.
                    R.id.tv_reset_password -> {
                        showResetDlg(this@SubAccountActivity.adapter.data[position])
                    }
                }
            }
        })
    }

    /**
     * Non-cancelable confirmation. Only the positive button sends the delete, keyed by the
     * account's uid.
     */
    private fun showDeleteDlg(info: SubAccount) {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("删除账号 ${info.phone} ？")
            .setCancelable(false)
            .setNegativeButton("取消") { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton("确定") { dialog, which ->
                dialog.dismiss()
                viewModel.deleteSubAccount(info.uid)
            }.show()

    }

    /**
     * Builds a custom-view dialog. Its confirm and cancel views are plain views rather than dialog
     * buttons, so the dialog closes only when dismiss() is called explicitly.
     */
    private fun showResetDlg(info: SubAccount) {
        val v = LayoutInflater.from(this)
            .inflate(R.layout.dlg_update_sub_account_pwd, null)
        val tvAccount: TextView = v.findViewById(R.id.tv_account)
        tvAccount.text = info.phone
        val dlg = AlertDialog.Builder(this)
            .setView(v)
            .setTitle("修改密码")
            .setCancelable(false)
            .create()
        val tvConfirm: TextView = v.findViewById(R.id.tv_confirm)
        tvConfirm.setOnClickListener {
            val et: EditText = v.findViewById(R.id.et_pwd)
            // An empty input or one shorter than 6 characters, such as "12345", only shows the
            // toast and keeps the dialog open. "123456" passes, and the dialog closes while the
            // update request runs.
            if (!TextUtils.isEmpty(et.text.toString()) && et.text.length >= 6) {
                viewModel.updateSubAccount(info.uid, info.phone, et.text.toString())
                dlg.dismiss()
            } else {
                ToastUtils.showShortToast(getString(R.string.input_6_8_number))
            }
        }
        val tvCancel: TextView = v.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dlg.dismiss()
        }
        dlg.show()
    }

    /**
     * Observers are registered before the first query, so its status and result are received.
     */
    override fun initAction() {
        requestListeners()
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            viewModel.querySubAccountList()
        }
        viewModel.querySubAccountList()

    }

    private fun requestListeners() {
        // Progress is shown only for LOADING; any other state, including null, hides it. A state
        // carrying a throwable is reported through NetworkError.
        viewModel.updateStatus.observe(this) {
            if (it == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            it?.run {
                this.throwable?.let { e ->
                    NetworkError.error(this@SubAccountActivity, e)
                }
            }
        }
        // Any non-null update result counts as success and triggers a list reload.
        viewModel.update.observe(this) {
            it?.run {
                ToastUtils.showShortToast("修改密码成功！")
                viewModel.querySubAccountList()
            }
        }
        // Handled the same way as updateStatus, for delete requests.
        viewModel.deleteStatus.observe(this) {
            if (it == NetworkState.LOADING) {
                showProgress()
            } else {
                dismissProgress()
            }
            it?.run {
                this.throwable?.let { e ->
                    NetworkError.error(this@SubAccountActivity, e)
                }
            }
        }
        viewModel.delete.observe(this) {
            it?.run {
                ToastUtils.showShortToast("删除子账号成功！")
                viewModel.querySubAccountList()
            }
        }
        // The pull-to-refresh spinner is on only while the list state is LOADING.
        viewModel.listStatus.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
                isRefreshing = it == NetworkState.LOADING
            }
            it?.run {
                this.throwable?.let { e ->
                    NetworkError.error(this@SubAccountActivity, e)
                }
            }
        }
        // A null list is replaced with an empty one so the adapter clears its rows.
        viewModel.list.observe(this) {
            adapter.setNewData(it ?: emptyList())
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            // The item gets no id, so onOptionsItemSelected matches it by title.
            val item = add(getString(R.string.add))
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Compares the title with the same string resource used when the item was added.
        if (getString(R.string.add) == item?.title) {
            startActivityForResult(Intent(this, AddSubAccountActivity::class.java), 100)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 pairs with the add screen launch; a cancelled result does not reload
        // the list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            viewModel.querySubAccountList()
        }
    }

}
