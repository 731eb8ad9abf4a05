/*
 * Holds one period's income, spending, order and user counts as parsed by fastjson, and derives
 * display labels from day. Each label is computed on first read and cached in a private field, so
 * changing day afterwards does not change a label already read.
 */
package com.bratatro.citygroup.business.data.model.finance

import com.alibaba.fastjson.annotation.JSONCreator
import com.github.carecluse.superutil.TimeUtils

import java.util.Calendar

class IncomeData @JSONCreator constructor() {
    var amount: Double = 0.0 // 到账金额
    var buyCount: Int = 0 // 购买次数
    var consumeCount: Int = 0 // 消费次数
    var dayIncome: Double = 0.0 // 日收入
    var dayExpenditure: Double = 0.0 // 日支出
    var monthIncome: Double = 0.0 // 月收入
    var monthExpenditure: Double = 0.0 // 月支出
    var platformSubsidy: Double = 0.0 // 平台补贴
    /**
     * Epoch milliseconds that both month and dayTime format.
     */
    var day: Long = 0 // 天
    private var monthLabel: String? = null //  例：7月/本月
    private var dayLabel: String? = null // 08-08
    var dayNewUserNum: Int = 0 // 今日新增用户
    var monthNewUserNum: Int = 0 // 本月新增用户
    var dayCheckNum: Int = 0 // 日核销数量
    var monthCheckNum: Int = 0 // 月核销数量
    var content: String = "" // 提现成功/提现金额
    var dateTime: Long = 0 // 日期
    var nickName: String = ""
    var type = 0
    var groupOrderNum: Int = 0 // 拼团
    var singleOrderNum: Int = 0 // 单独购买

    val month: String?
        get() {
            // Compares against the device clock at first read: a day in the current month and year
            // yields 本月, while July of last year yields 07月.
            if (monthLabel == null) {
                val now: Calendar = Calendar.getInstance()
                val dataTime: Calendar = Calendar.getInstance()
                dataTime.timeInMillis = day
                monthLabel = if (dataTime.get(Calendar.MONTH) ==
                    now.get(Calendar.MONTH) &&
                    dataTime.get(Calendar.YEAR) ==
                    now.get(Calendar.YEAR)
                ) {
                    "本月"
                } else {
                    TimeUtils.millis2String(day, "MM月")
                }
            }
            return monthLabel
        }

    val dayTime: String?
        get() {
            if (dayLabel == null) {
                // Formats as month-day, so a day of 8 August gives 08-08.
                dayLabel = TimeUtils.millis2String(day, "MM-dd")
            }
            return dayLabel
        }
}
