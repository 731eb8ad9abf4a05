/*
 * A merchant plus password, phone and SMS code. The inherited parcel code does not write these
 * three fields.
 */
package com.bratatro.citygroup.business.data.model

/**
 * 注册信息
 * */
class RegisterInfo : Merchant(){

    var passWord: String? = null
    var phone:String? = null
    var smsCode: String? = null
}
