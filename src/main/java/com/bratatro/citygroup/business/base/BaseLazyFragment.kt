/*
 * Builds a page's view once and delays its data load until the view exists and the page is
 * visible. onCreateView reuses contentView on later calls. lazyInit is called from onViewCreated
 * and from setUserVisibleHint, and it runs initData at most once per fragment instance, on
 * whichever of those two calls comes last. EventBus registration is optional through registerEvent
 * and is undone in onDestroy.
 */
package com.bratatro.citygroup.business.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus

/**
 * Base of the main screen's pages: initViews builds contentView once, and initData runs once,
 * when the page is first shown.
 */
abstract class BaseLazyFragment : Fragment() {

    var contentView: View? = null

    private var dataInitiated = false

    abstract fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    open fun initData() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A second onCreateView returns the same view object and does not rebuild it.
        if (contentView == null) {
            contentView = initViews(inflater, container, savedInstanceState)
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyInit()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lazyInit()
    }

    private fun lazyInit() {
        // Needs all three conditions. If the visible hint arrives before the view exists,
        // contentView is null here, and the later onViewCreated call starts the load instead.
        if (!dataInitiated && contentView != null && userVisibleHint) {
            dataInitiated = true
            initData()
        }
    }

    /** Subscribes the page's @Subscribe methods until it is destroyed. */
    fun registerEvent() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
