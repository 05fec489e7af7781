package com.lorsavan.app

/**
 * A false success carries the backend's error; a true one the transaction to sign.
 */
data class ClaimFeeResponse(
    val success: Boolean,
    val transaction: String?,
    val error: String?
)
