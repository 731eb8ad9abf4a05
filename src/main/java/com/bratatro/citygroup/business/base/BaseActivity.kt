package com.bratatro.citygroup.business.base

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.bratatro.citygroup.business.R

/**
 * Base of the screens: onCreate runs init(), which subclasses override to set their layout before
 * calling super.init(); it then reads the intent, builds the views and binds the actions.
 */
open class BaseActivity : AppCompatActivity() {

    /** The layout's toolbar, if it has one. */
    val toolbar: Toolbar?
        get() = findViewById(R.id.toolbar)

    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so subclasses must call setContentView in init() before
        // super.init(), or initView finds no views.
        init()
    }

    open fun init() {
        initDelivery(intent)
        initView()
        initAction()
    }

    open fun initDelivery(intent: Intent) {
    }

    open fun initView() {
    }

    open fun initAction() {
    }

    /** Shows the title in the toolbar, whose up button goes back. */
    fun initToolbar(title: String) {
        val bar = toolbar ?: return
        bar.findViewById<TextView>(R.id.tv_title)?.text = title
        setSupportActionBar(bar)
        // The title goes into tv_title, so the action bar's own title is hidden to avoid showing
        // it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        bar.setNavigationOnClickListener { onBackPressed() }
    }

    fun showProgress(msg: String? = null) {
        // A second call while a dialog is showing keeps the first dialog and its message.
        if (progress?.isShowing == true) return
        progress = ProgressDialog(this).apply {
            setMessage(msg ?: "加载中…")
            setCancelable(false)
            show()
        }
    }

    fun dismissProgress() {
        progress?.dismiss()
        progress = null
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so a showing dialog does not outlive the
        // activity.
        dismissProgress()
        super.onDestroy()
    }
}
