/*
 * Supplies a fixed list of 15 bank names in display order, building a new read-only list on each
 * call.
 */
package com.bratatro.citygroup.business.ui

// 获取银行名称
internal object BankNameProvider : Function0<List<String>> {
    override fun invoke(): List<String> {
        return listOf(
            "工商银行",
            "农业银行",
            "中国银行",
            "建设银行",
            "招商银行",
            "邮储银行",
            "交通银行",
            "浦发银行",
            "民生银行",
            "兴业银行",
            "平安银行",
            "中信银行",
            "华夏银行",
            "广发银行",
            "光大银行"
        )
    }
}
