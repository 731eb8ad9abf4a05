package com.bratatro.citygroup.business.api

import com.bratatro.citygroup.business.data.model.LoginResult
import com.bratatro.citygroup.business.data.model.MenuType
import com.bratatro.citygroup.business.data.model.Merchant
import com.bratatro.citygroup.business.data.model.Province
import com.bratatro.citygroup.business.data.model.RegisterInfo
import com.bratatro.citygroup.business.data.model.SubAccount
import com.bratatro.citygroup.business.request.Result

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 商家相关接口
 */
interface MerchantService {

    /**
     * 注册
     */
    @POST("merchant/register")
    fun register(@Body registerInfo: RegisterInfo): Observable<Result>

    /**
     * 登录账号
     */
    @POST("merchant/login")
    fun login(@Body map: Map<String, String>): Observable<LoginResult>

    /**
     * 商家信息
     */
    @GET("merchant/info")
    fun getShopInfo(@Query("merchantId") merchantId: Int): Observable<Merchant>

    /**
     * 修改商家信息
     */
    @PUT("merchant/info")
    fun editShopInfo(@Body merchant: Merchant): Observable<Result>

    /**
     * 修改密码
     */
    @POST("merchant/updatePwd")
    fun updatePwd(@Body params: Map<String, String>): Observable<Result>

    /**
     * 验证码
     */
    @POST("common/sendSms")
    fun sendSms(@Body map: Map<String, String>): Observable<Result>

    /**
     * 商家所在城市
     */
    @GET("common/pcas")
    fun getPcas(): Observable<List<Province>>

    /**
     * 获取子账号列表
     */
    @GET("merchant/subAccounts")
    fun querySubAccounts(): Observable<List<SubAccount>>

    /**
     * 查询一个子账号
     */
    @GET("merchant/subAccount")
    fun querySubAccount(@Query("uid") uid: Int): Observable<SubAccount>

    /**
     * 添加子账号
     */
    @POST("merchant/subAccount")
    fun addSubAccount(@Body map: Map<String, String>): Observable<Result>

    /**
     * 删除子账号
     */
    @DELETE("merchant/subAccount")
    fun deleteSubAccount(@Query("uid") uid: Int): Observable<Result>

    /**
     * 修改子账号
     */
    @PUT("merchant/subAccount")
    fun updateSubAccount(@Body map: Map<String, String>): Observable<Result>

    /**
     * 获取商家标签
     */
    @GET("merchant/label")
    fun getLabels(): Observable<List<MenuType>>

}
