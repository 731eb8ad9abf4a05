package com.bratatro.citygroup.business.api

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 商品相关接口
 */
interface GoodsService {

    /**
     * 首页商品列表
     * @param merchantId 商家id
     * @param status 商品状态
     */
    @GET("goods/list")
    fun getHomeGoodsList(
            @Query("merchantId") merchantId: Int,
            @Query("pageNo") pageNo: Int,
            @Query("pageSize") pageSize: Int,
            @Query("status") status: Int?
    ): Observable<List<CouponGoods>>

    /**
     * 商品详情
     */
    @GET("goods/detail")
    fun getGoodsDetail(@Query("goodsId") goodsId: Int): Observable<CouponGoods>

    /**
     * 编辑商品
     */
    @PUT("goods/detail")
    fun editGoods(@Body detail: CouponGoods): Observable<Result>

    /**
     * 修改商品状态
     */
    @POST("goods/status")
    fun changeGoodsStatus(@Body params: MutableMap<String, String>): Observable<Result>

    /**
     * 添加商品
     */
    @POST("goods/add")
    fun addNewGoods(@Body goods: CouponGoods): Observable<Result>
}
