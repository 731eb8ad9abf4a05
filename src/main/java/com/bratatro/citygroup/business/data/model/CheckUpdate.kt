/*
 * Mutable holder for app version, level, download URL and update description text.
 */
package com.bratatro.citygroup.business.data.model

class CheckUpdate {
    var appVersion: String? = null
    var appLevel = 0
    var appUrl: String? = null
    var updateDescription: String? = null
}
