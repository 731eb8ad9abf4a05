/*
 * The cancel button of the business-hours picker closes the picker without returning a selection.
 */
package com.bratatro.citygroup.business.ui

import android.view.View

// 营业时间选择 取消
internal class TimePickerCancelListener(private val host: TimePickerCustomLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.activity.pvBusiness?.dismiss()
    }
}
