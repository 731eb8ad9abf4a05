/*
 * Runs after returning from the settings page and does nothing.
 */
package com.bratatro.citygroup.business.ui

import com.yanzhenjie.permission.Setting

// 从设置页返回时不做处理
internal object SettingComebackAction : Setting.Action {
    override fun onAction() {
    }
}
