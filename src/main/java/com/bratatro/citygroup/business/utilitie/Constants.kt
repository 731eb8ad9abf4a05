package com.bratatro.citygroup.business.utilitie

/**
 * 常量定义
 *
 */

object Constants {

    //正式地址
    const val BASE_URL = "https://www.api-server.example/group/"
    //测试地址
    const val TEST_BASE_URL = "http://test.api-server.example/group/"

    // 用于缓存登录后的用户数据
    const val CACHE_USER_INFO = "user_info"
    // 缓存标签信息
    const val CACHE_LABEL = "label_info"




    // sp中保存接口地址的key
    const val SP_BASE_URL = "base_url"
}
