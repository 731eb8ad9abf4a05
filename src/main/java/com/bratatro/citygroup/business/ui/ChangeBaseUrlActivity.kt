/*
 * Rewrites the stored base_url preference and then restarts the app. Every preset button and the
 * custom menu item open the same confirmation dialog, and the view carried into it decides which
 * address is saved, with null meaning the text typed into et_current. Confirming saves the value,
 * waits 500 ms on an Rx timer, then launches SplashActivity in a cleared task and kills the
 * current process. Cancelling reloads the stored value into the field.
 */
package com.bratatro.citygroup.business.ui

import android.content.Intent
import android.os.Process
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseActivity
import com.github.carecluse.superutil.SPUtils

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_change_base_url.*

class ChangeBaseUrlActivity : BaseActivity(), View.OnClickListener {
    override fun init() {
        setContentView(R.layout.activity_change_base_url)
        super.init()
    }

    override fun initView() {
        initToolbar("Change Server Host")

        // Shows the saved address, falling back to the release default when nothing has been
        // stored yet.
        et_current.setText(SPUtils.getString("base_url", "https://www.app-host.example/group/"))
    }

    override fun initAction() {
        btn_release.setOnClickListener(this)
        btn_test.setOnClickListener(this)
        btn_pre_1.setOnClickListener(this)
        btn_pre_2.setOnClickListener(this)
        btn_user_1.setOnClickListener(this)
        btn_user_2.setOnClickListener(this)
        btn_user_3.setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("自定义")?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        // Returns true directly rather than calling super, which is enough to show the menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Matched by title text because the item was added without an id.
        if ("自定义" == item?.title) {
            showWarnDlg(null)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // All preset buttons share this handler; the clicked view is passed through so
        // changeBaseUrl can tell them apart.
        showWarnDlg(v)
    }

    private fun showWarnDlg(v: View?) {
        // Cancelling reloads the saved address into et_current, discarding any text typed for a
        // custom entry.
        AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage("即将重启App，是否继续？")
                .setNegativeButton("取消") { dialog, _ ->
                    et_current.setText(SPUtils.getString("base_url", "https://www.app-host.example/group/"))
                    dialog.dismiss()
                }
                .setPositiveButton("继续") { dialog, _ ->
                    dialog.dismiss()
                    // The new address is saved before the restart is scheduled, so the relaunched
                    // process reads it.
                    changeBaseUrl(v)
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribe({
                                restartApp()
                            })
                }.show()
    }

    fun changeBaseUrl(v: View?) {
        // An id not listed here writes nothing, leaving the preference unchanged.
        when (v?.id) {
            R.id.btn_release -> SPUtils.put("base_url", "https://www.app-host.example/group/")
            R.id.btn_test -> SPUtils.put("base_url", "http://test.app-host.example/group/")
            R.id.btn_pre_1 -> SPUtils.put("base_url", "http://203.0.113.20:8889/")
            R.id.btn_pre_2 -> SPUtils.put("base_url", "http://203.0.113.48:8889/")
            R.id.btn_user_1 -> SPUtils.put("base_url", "http://172.23.0.233:8080/")
            R.id.btn_user_2 -> SPUtils.put("base_url", "http://172.23.0.18:8080/")
            R.id.btn_user_3 -> SPUtils.put("base_url", "http://172.23.0.233:8080/")
        }
        // No view means the custom entry from the menu: take the typed address
        if (v == null) {
            SPUtils.put("base_url", et_current.text.toString())
        }
        // Reads back what was just saved, so the field shows the value the restart will use.
        et_current.setText(SPUtils.getString("base_url"))
    }

    fun restartApp() {
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task with the old
        // activities removed; killing the process afterwards makes all in-memory state start again
        // from scratch.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        Process.killProcess(Process.myPid())
    }
}
