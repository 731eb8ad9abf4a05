/*
 * Exposes goods list, status change, detail, edit and add operations. Each method creates a fresh
 * request object per call and returns whatever that request returns, and the repository keeps no
 * state between calls.
 */
package com.bratatro.citygroup.business.repository

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.data.remote.AddGoodsRequest
import com.bratatro.citygroup.business.data.remote.ChangeGoodsStatusRequest
import com.bratatro.citygroup.business.data.remote.CouponGoodsRemote
import com.bratatro.citygroup.business.data.remote.EditGoodsRequest
import com.bratatro.citygroup.business.data.remote.GetGoodsDetailRequest

/**
 * 用于管理团购商品接口的仓库
 */
class CouponGoodsRepository {

     /**
      * A null status is passed through as is to the list request.
      */
     fun requestGoodsList(status:Int? = null) = CouponGoodsRemote().requestGoods(status)

     fun changeGoodsStatus(goods:CouponGoods,  position :Int) = ChangeGoodsStatusRequest().changeGoodsStatus(goods,position)

     fun getGoodsDetail(goodsId:Int) = GetGoodsDetailRequest().getGoodsDetail(goodsId)

     fun editGoodsDetail(detail: CouponGoods) = EditGoodsRequest().requestEdit(detail)

     fun addGoods(goods:CouponGoods) = AddGoodsRequest().requestAdd(goods)
 }
