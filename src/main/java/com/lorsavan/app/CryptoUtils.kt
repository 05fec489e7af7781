package com.lorsavan.app

import android.util.Base64

fun decodeTransactionBytes(transaction: String): ByteArray {
    val txBase64 = transaction.trim()
    // Trimming first means whitespace-only input is rejected here instead of being decoded as
    // empty.
    if (txBase64.isBlank()) throw IllegalArgumentException("No transaction returned")
    // Falls back to Base58 when the string isn't valid Base64.
    return runCatching {
        Base64.decode(txBase64, Base64.DEFAULT)
    }.getOrElse {
        Base58Codec.decode(txBase64)
    }
}
