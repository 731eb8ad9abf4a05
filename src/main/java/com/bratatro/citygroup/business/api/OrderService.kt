package com.bratatro.citygroup.business.api

import com.bratatro.citygroup.business.data.model.CouponOrder
import com.bratatro.citygroup.business.data.model.Order

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 订单相关接口
 */
interface OrderService {

    /**
     * 扫描二维码获取订单
     */
    @GET("qrcode/merchant/{merchantId}")
    fun getCouponOrder(
            @Path("merchantId") merchantId: Int,
            @Query("qrCode") qrCode: String
    ): Observable<CouponOrder>

    /**
     * 确认消费
     */
    @PUT("order/{merchant}")
    fun confirmUsedOrder(
            @Path("merchant") merchantId: Int,
            @Body orderNo: MutableMap<String, String>
    ): Observable<CouponOrder>

    /**
     * 商品购买情况统计
     *
     * @param merchantId    商家id
     * @param goodsId       商品id
     */
    @GET("order/goods/{merchantId}/{goodsId}")
    fun getOrderStatistics(
            @Path("merchantId") merchantId: Int,
            @Path("goodsId") goodsId: Int,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int
    ): Observable<List<Order>>
}
