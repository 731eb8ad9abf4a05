/*
 * Singleton holding a settable login result; lazy builds the one instance, synchronized, on first
 * access.
 */
package com.bratatro.citygroup.business.ui

import com.bratatro.citygroup.business.data.model.LoginResult

class LoginHolder private constructor(){
    var loginResult: LoginResult? = null

    companion object {
        val instance by lazy { LoginHolder()}
    }
}
