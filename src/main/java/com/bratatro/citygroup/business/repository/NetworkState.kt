/*
 * Pairs a request status with an optional failure cause; only LOADED, LOADING and error() can
 * create one.
 */
package com.bratatro.citygroup.business.repository

data class NetworkState private constructor(val status: Status, val throwable: Throwable? = null) {
    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.RUNNING)
        fun error(throwable: Throwable?) = NetworkState(Status.FAILED, throwable)
    }
}
