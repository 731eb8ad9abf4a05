/*
 * Acts as a no-argument function that returns EasyPopup.create() on every call.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.widgets.easypopup.EasyPopup

object EasyPopupFactory: () -> EasyPopup {
    override fun invoke() = EasyPopup.create()
}
