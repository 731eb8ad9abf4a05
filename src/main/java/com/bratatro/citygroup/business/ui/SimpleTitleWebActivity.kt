/*
 * Shows a web page or a piece of inline HTML in a screen with a toolbar, reading the title, url
 * and content from the launching intent's extras. A non-empty title extra is written into the
 * toolbar's title view. Non-blank content is loaded directly and the url is ignored; otherwise the
 * url is opened through the base class's web loader.
 */
package com.bratatro.citygroup.business.ui

import android.widget.TextView

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.base.BaseWebActivity

open class SimpleTitleWebActivity : BaseWebActivity() {

    companion object {

        const val EXTRAS_TITLE = "title"
        const val EXTRAS_URL = "url"
        const val EXTRAS_CONTENT = "content"
    }

    /**
     * The layout is set before super.init() so the base initialization finds this screen's views.
     */
    override fun init() {
        setContentView(R.layout.act_simple_web)
        super.init()
    }

    override fun initAction() {
        initToolbar("")
        val title = intent.getStringExtra(EXTRAS_TITLE)
        // A null or empty title extra leaves useWebTitle and the toolbar text untouched.
        if (title != null && !title.isNullOrEmpty()) {
            useWebTitle = false
            toolbar?.let {
                val tv: TextView? = it.findViewById(R.id.tv_title)
                tv?.let {
                    it.text = title
                }
            }
        }

        val url = intent.getStringExtra(EXTRAS_URL)
        val content = intent.getStringExtra(EXTRAS_CONTENT)

        // Inline HTML content takes precedence over the url
        if (content != null && !content.isNullOrBlank()) {
            initWebView()
            webView?.urlLoader.apply {
                this?.loadData(content, "text/html; charset=UTF-8", null)
            }
        } else {
            // Reached when content is null or blank, for example only whitespace.
            webView = preAgentWeb.go(url)
        }

    }

}
