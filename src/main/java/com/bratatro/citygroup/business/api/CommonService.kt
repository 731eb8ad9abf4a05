/*
 * Declares generic Retrofit endpoints that return RxJava Observables: free-form string GET and
 * POST to any relative path, agreement text by type, and multi-file upload.
 */
package com.bratatro.citygroup.business.api

import com.bratatro.citygroup.business.data.model.Agreement

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * 通用接口
 */
interface CommonService {

    /**
     * With encoded = true the url is inserted verbatim, so a value such as a/b keeps its slash
     * instead of becoming %2F.
     */
    @GET("{url}")
    fun stringRequest(
            @Path(value = "url", encoded = true) url: String,
            @QueryMap params: Map<String, String>
    ): Observable<String>

    @POST("{url}")
    fun stringRequestPost(
            @Path(value = "url", encoded = true) url: String,
            @Body params: Map<String, String>
    ): Observable<String>

    @GET("common/agreement/{type}")
    fun getAgreement(@Path("type") type: Int): Observable<Agreement>

    /**
     * Each part is one file of the multipart body, and the response body is parsed as a list of
     * strings.
     */
    @Multipart
    @POST("common/multiFileUpload")
    fun uploadFile(@Part files: List<MultipartBody.Part>): Observable<List<String>>
}
