/*
 * Finds the logged-in merchant's id in two caches that both use the "user_info" key, and returns
 * null if neither has it.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.data.model.LoginResult
import com.github.carecluse.superutil.CacheDoubleUtils
import com.github.carecluse.superutil.CacheMemoryUtils

// 获取商户id
internal object MerchantIdProvider : Function0<Int?> {
    override fun invoke(): Int? {
        val loginResult = CacheDoubleUtils.getInstance()
            .getParcelable("user_info", LoginResult.CREATOR)
        // A missing user, store or id becomes -1. For example, a stored id 42 returns at once,
        // while -1 falls back to the memory cache.
        val merchantId = loginResult?.store?.merchantId ?: -1
        return if (merchantId != -1) {
            merchantId
        } else {
            val result = CacheMemoryUtils.getInstance()
                .get("user_info") as LoginResult?
            result?.store?.merchantId
        }
    }
}
