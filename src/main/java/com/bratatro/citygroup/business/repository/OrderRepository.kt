/*
 * Single shared access point for order-related server calls. Each method creates a new request
 * object per call and returns its Detailing or Listing result unchanged. The repository holds no
 * state except the lazily created singleton.
 */
package com.bratatro.citygroup.business.repository

import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.data.model.Order
import com.bratatro.citygroup.business.data.remote.CheckCodeRemote
import com.bratatro.citygroup.business.data.remote.ConfirmUseCodeRequest
import com.bratatro.citygroup.business.data.remote.OrderStatisticsRequest

class OrderRepository {

    companion object {
        /**
         * Volatile so that the instance written inside the lock is seen by the unlocked fast-path
         * read below.
         */
        @Volatile
        private var instance: OrderRepository? = null

        fun getInstance(): OrderRepository {
            instance?.let {
                return it
            }
            // DCL
            synchronized(this) {
                // Checked again under the lock so a thread that waited here returns the instance
                // the previous holder created, instead of building a second one.
                instance?.let {
                    return it
                }
                return OrderRepository().also {
                    instance = it
                }
            }
        }
    }

    fun searchGoods(code: String): Detailing<CouponOrder> {
        return CheckCodeRemote().searchGoods(code)
    }

    fun confirmUseOrder(orderNo: String): Detailing<CouponOrder> {
        return ConfirmUseCodeRequest().confirmUseOrder(orderNo)
    }

    fun getOrderStatisticsList(goodsId: Int): Listing<Order> {
        return OrderStatisticsRequest().requestList(goodsId)
    }
}
