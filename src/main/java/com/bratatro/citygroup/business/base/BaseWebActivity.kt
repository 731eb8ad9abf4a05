package com.bratatro.citygroup.business.base

import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import com.bratatro.citygroup.business.R
import com.bratatro.citygroup.business.utilitie.utils.ClassUtil
import com.just.agentweb.AgentWeb

/**
 * Activity base for screens that host an AgentWeb page inside the layout's webview_layout frame
 * and mirror the page title into the toolbar.
 */
open class BaseWebActivity : BaseActivity() {
    var webView: AgentWeb? = null
    val webFrame: FrameLayout by lazy { findViewById<FrameLayout>(R.id.webview_layout) }
    /**
     * Built lazily on first access, so the layout holding webview_layout must be set before
     * anything reads this or calls initWebView.
     */
    val preAgentWeb by lazy {
        AgentWeb.with(this)
                .setAgentWebParent(webFrame, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.orange), 1)
                .setWebChromeClient(object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView, title: String?) {
                        super.onReceivedTitle(view, title)
                        // Titles are recorded only while useWebTitle is true, so a screen with a
                        // fixed toolbar title leaves the cache empty and back never rewrites the
                        // title.
                        if (title != null && useWebTitle) {
                            toolbar?.findViewById<TextView>(R.id.tv_title)?.text = title
                            addTitleCache(title)
                        }
                    }
                }).createAgentWeb()
                .ready()
    }
    var useWebTitle = true
    private val titlesCache = ArrayList<String>()

    /**
     * Until this runs, webView stays null and back, refresh and the lifecycle hooks skip the web
     * page entirely (back closes the screen).
     */
    fun initWebView() {
        // AgentWeb keeps the built instance in a private field of PreAgentWeb
        webView = ClassUtil.getPrivateParameter(preAgentWeb, "mAgentWeb") as AgentWeb?
    }

    internal fun addTitleCache(title: String) {
        titlesCache.add(title)
    }

    /**
     * The first recorded title is never removed, so the toolbar always keeps some title; with one
     * or zero entries nothing changes.
     */
    protected fun goBack() {
        if (titlesCache.size > 1) {
            titlesCache.removeAt(titlesCache.size - 1)
            toolbar?.findViewById<TextView>(R.id.tv_title)?.text = titlesCache.last()
        }
    }

    override fun onBackPressed() {
        // The activity closes when there is no page or it has no history left to go back through;
        // otherwise the page went back and the toolbar shows the previous cached title.
        if (webView == null || !webView!!.back()) {
            super.onBackPressed()
        } else {
            goBack()
        }
    }

    fun refresh() {
        webView?.urlLoader?.reload()
    }

    /**
     * The page is paused before the activity itself, and resumed before it on the way back.
     */
    override fun onPause() {
        webView?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        webView?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
