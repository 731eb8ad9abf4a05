/*
 * The confirm button of the business-hours picker closes it, then calls returnData to deliver the
 * chosen time.
 */
package com.bratatro.citygroup.business.ui

import android.view.View

// 营业时间选择 确定
internal class TimePickerConfirmListener(private val host: TimePickerCustomLayout) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.activity.pvBusiness?.dismiss()
        host.activity.pvBusiness?.returnData()
    }
}
