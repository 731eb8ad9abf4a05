package com.bratatro.citygroup.business.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

/**
 * Data is mutable so the owner can push new snapshots, while network state stays read-only.
 */
data class Detailing<T>(

    /**
     * Latest data snapshot.
     */
    val data: MutableLiveData<T>,
    /**
     * Network state for the outstanding call.
     * This can be used for showing loading indicators.
     */
    val networkState: LiveData<NetworkState>,
    /**
     * Retries any failed request.
     */
    val reload: () -> Unit

) {
    val retry get() = reload
}
