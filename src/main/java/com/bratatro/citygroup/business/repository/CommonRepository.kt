/*
 * Forwards agreement and file-upload calls to request objects. Each call builds a new request
 * object and returns its result unchanged.
 */
package com.bratatro.citygroup.business.repository

import com.bratatro.citygroup.business.data.remote.GetAgreementRequest
import com.bratatro.citygroup.business.data.remote.UploadRequest
import java.io.File

class CommonRepository{
     fun requestAgreement(type:Int) = GetAgreementRequest().getAgreement(type)

     fun uploadFile(fileType:String, files :List<File>) = UploadRequest().requestUpload(fileType,files)
}
