/*
 * Returns the logged-in user stored under "user_info" in the double cache, or null. Unlike
 * MerchantIdProvider, it does not fall back to the memory cache.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.data.model.LoginResult
import com.github.carecluse.superutil.CacheDoubleUtils

// 获取用户信息
internal object UserProvider : Function0<LoginResult?> {
    override fun invoke(): LoginResult? {
        return CacheDoubleUtils.getInstance()
            .getParcelable("user_info", LoginResult.CREATOR)
    }
}
