/*
 * Phases of a request, with separate variants for refresh and for load-more.
 */
package com.bratatro.citygroup.business.repository

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
    REFRESH,
    REFRESH_SUCCESS,
    REFRESH_FAILED,
    LOAD_MORE,
    LOAD_MORE_SUCCESS,
    LOAD_MORE_FAILED,
    LOAD_MORE_END
}
