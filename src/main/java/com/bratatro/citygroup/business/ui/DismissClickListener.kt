/*
 * A dialog button listener that only dismisses its own dialog and ignores a null one.
 */
package com.bratatro.citygroup.business.ui

import android.content.DialogInterface

// dismiss DialogInterface.OnClickListener
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
