/*
 * Uploads a list of files as multipart parts and publishes the returned list of strings.
 * requestUpload saves the type and files, builds one part per file, posts LOADING and calls the
 * common service on the io scheduler. Success posts LOADED and then the strings, while failure
 * posts an error state. The Detailing block resends the saved files with the saved type.
 */
package com.bratatro.citygroup.business.data.remote

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData

import com.bratatro.citygroup.business.api.CommonService
import com.bratatro.citygroup.business.repository.Detailing
import com.bratatro.citygroup.business.repository.NetworkState
import com.bratatro.citygroup.business.utilitie.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadRequest{


    companion object {
        /**
         * These are the values meant for the fileType argument, which becomes the form field name
         * of every part.
         */
        const val FILE_TYPE_IMAGE = "image"
        const val FILE_TYPE_VIDEO = "video"
    }

    private var files:List<File> ? = null

    private val fileUrl = MutableLiveData<List<String>>()
    private val networkState = MutableLiveData<NetworkState>()

    /**
     * Starts equal to FILE_TYPE_IMAGE and is overwritten by each requestUpload call.
     */
    private var fileType = "image"

    var detailing: Detailing<List<String>>

    init {
        detailing = Detailing(fileUrl, networkState){
            // Files is null until the first requestUpload call, so the block does nothing before
            // then.
            files?.apply {
                requestUpload(fileType, this)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestUpload(fileType :String, files:List<File>):Detailing<List<String>>{
        this.fileType = fileType
        this.files = files
        val fileList = ArrayList<MultipartBody.Part>()

        // Uploading a.jpg and b.jpg as image yields two parts, both with the field name image and
        // each with its own filename. An empty list yields no parts, and the request is still
        // sent.
        for (index in 0 until files.size){
            // Every body is read from its File with the multipart/form-data media type, whatever
            // the file's actual format.
            val part = MultipartBody.Part.createFormData(fileType,
                    files[index].name, RequestBody.create(MediaType.parse("multipart/form-data"), files[index]))
            fileList.add(part)
        }
        networkState.postValue(NetworkState.LOADING)
        val service = RetrofitManager.retrofit.create(CommonService::class.java)
        service.uploadFile(fileList).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                    networkState.postValue(NetworkState.LOADED)
                    fileUrl.postValue(it)
                }, Consumer {
                    networkState.postValue(NetworkState.error(it))
                })
        return detailing
    }
}
