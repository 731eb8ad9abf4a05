/*
 * Routes the app at start-up to the login screen or the main screen, depending on whether the
 * cached user record holds a token, then finishes so this screen is not left in the back stack.
 */
package com.bratatro.citygroup.business.ui

import android.content.Intent
import android.text.TextUtils

import com.bratatro.citygroup.business.base.BaseActivity
import com.bratatro.citygroup.business.data.model.LoginResult
import com.github.carecluse.superutil.CacheDoubleUtils

class SplashActivity : BaseActivity() {

    override fun initAction() {
        val user = CacheDoubleUtils.getInstance()
            .getParcelable("user_info", LoginResult.CREATOR)

        // A missing cached user and a null or empty token both make this true and lead to login.
        if (TextUtils.isEmpty(user?.jwtToken)) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
}
