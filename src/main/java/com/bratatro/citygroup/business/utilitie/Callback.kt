/*
 * Adapts UpdateCallback to lambdas that are set before the check runs. Each override runs its
 * stored block. The optional blocks do nothing when unset, and each setter replaces any earlier
 * block.
 */
package com.bratatro.citygroup.business.utilitie

import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateCallback

/**
 * Update-check callback whose steps are given as lambdas, e.g.
 * `Callback().apply { parseJson { json -> UpdateAppBean()... } noNewApp { ... } }`.
 * hasNewApp keeps UpdateCallback's default: the update dialog.
 */
class Callback : UpdateCallback() {

    private var parseJsonBlock: ((String?) -> UpdateAppBean)? = null
    private var onBeforeBlock: (() -> Unit)? = null
    private var onAfterBlock: (() -> Unit)? = null
    private var noNewAppBlock: (() -> Unit)? = null

    fun parseJson(block: (String?) -> UpdateAppBean) {
        parseJsonBlock = block
    }

    fun onBefore(block: () -> Unit) {
        onBeforeBlock = block
    }

    fun onAfter(block: () -> Unit) {
        onAfterBlock = block
    }

    fun noNewApp(block: () -> Unit) {
        noNewAppBlock = block
    }

    /**
     * parseJson has no fallback: an UpdateAppBean must be returned, so a missing block throws
     * IllegalStateException with this message.
     */
    override fun parseJson(json: String?): UpdateAppBean =
        checkNotNull(parseJsonBlock) { "parseJson { } was not set" }.invoke(json)

    override fun onBefore() {
        onBeforeBlock?.invoke()
    }

    override fun onAfter() {
        onAfterBlock?.invoke()
    }

    /**
     * The error text is dropped, because the block takes no argument.
     */
    override fun noNewApp(error: String?) {
        noNewAppBlock?.invoke()
    }
}
