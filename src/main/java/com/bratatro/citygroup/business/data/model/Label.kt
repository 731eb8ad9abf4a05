/*
 * Data class, so equality and hashing compare icon, labelId and name.
 */
package com.bratatro.citygroup.business.data.model

data class Label(
    var icon: String,
    var labelId: Int,
    var name: String
)
