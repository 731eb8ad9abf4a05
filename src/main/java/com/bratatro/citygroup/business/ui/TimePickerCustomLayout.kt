/*
 * Fills the custom header of the business-hours picker. It sets the title and wires the cancel and
 * confirm views to listeners that act on the activity's picker.
 */
package com.bratatro.citygroup.business.ui

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.CustomListener
import com.bratatro.citygroup.business.R

///////////////////////////////////////////////////////////////////////////
// 营业时间选择
///////////////////////////////////////////////////////////////////////////
internal class TimePickerCustomLayout(internal val activity: MerchantInfoActivity) : CustomListener {
    override fun customLayout(v: View) {
        val tvTitle = v.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "请选择营业时间"

        val cancel = v.findViewById<TextView>(R.id.tv_cancel)
        // Passing this lets both listeners reach activity.pvBusiness, and they do nothing if it is
        // null when clicked.
        cancel.setOnClickListener(TimePickerCancelListener(this))

        val confirm = v.findViewById<TextView>(R.id.tv_confirm)
        confirm.setOnClickListener(TimePickerConfirmListener(this))
    }
}
