/*
 * Holds the state for a goods edit screen. Each request method hands the repository's result
 * wrapper to its own MutableLiveData, and paired switchMap views expose that wrapper's data and
 * network state to observers. Posting a new wrapper drops observation of the previous one, so
 * observers only follow the latest request. Detail loading, image upload, editing and adding each
 * use a separate source and share no state.
 */
package com.bratatro.citygroup.business.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations

import com.bratatro.citygroup.business.data.model.CouponGoods
import com.bratatro.citygroup.business.repository.CommonRepository
import com.bratatro.citygroup.business.repository.CouponGoodsRepository
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.request.Result

import java.io.File

class EditGoodsViewModel(application : Application) : AndroidViewModel(application) {
    private val repository = CouponGoodsRepository()
    private val commonRepository = CommonRepository()
    private val goodsDetailRequest = MutableLiveData<Detailing<CouponGoods>>()

    /**
     * switchMap re-subscribes on every posted Detailing, so goods and getGoodsNetworkState always
     * track the same, most recent detail request.
     */
    val goods = Transformations.switchMap(goodsDetailRequest) { it.data }
    val getGoodsNetworkState = Transformations.switchMap(goodsDetailRequest) { it.networkState }

    //选择图片上传结果
    val imgUrlResult = MutableLiveData<Detailing<List<String>>>()
    val imgUrlStatus = Transformations.switchMap(imgUrlResult) { it.networkState }
    val imgUrl = Transformations.switchMap(imgUrlResult) { it.data }

    //编辑
    val editResult = MutableLiveData<Detailing<Result>>()
    val editStatus = Transformations.switchMap(editResult) { it.networkState }
    val edit = Transformations.switchMap(editResult) { it.data }

    //添加
    val addGoodsResult = MutableLiveData<Detailing<Result>>()
    val addGoodsStatus = Transformations.switchMap(addGoodsResult) { it.networkState }
    val addGoods = Transformations.switchMap(addGoodsResult) { it.data }

    fun requestGoodsDetail(goodsId: Int) {
        goodsDetailRequest.postValue(repository.getGoodsDetail(goodsId))
    }

    fun refreshGoods() {
        // Does nothing until a detail request has been posted and delivered, because postValue
        // sets the value later on the main thread. It retries the existing request rather than
        // creating a new one.
        goodsDetailRequest.value?.retry?.invoke()
    }

    fun requestUpload(file : List<File>) {
        // Uploads under the fixed kind "image". The resulting strings arrive through imgUrl, and
        // the progress through imgUrlStatus.
        imgUrlResult.postValue(commonRepository.uploadFile("image",file))
    }

    fun editDetail(detail : CouponGoods) {
        editResult.postValue(repository.editGoodsDetail(detail))
    }

    fun addGoods(goods : CouponGoods) {
        addGoodsResult.postValue(repository.addGoods(goods))
    }
}
