package com.lorsavan.app

import android.util.Base64

fun decodeTransactionBytes(transaction: String): ByteArray {
    val txBase64 = transaction.trim()
    // Trimming first means whitespace-only input is rejected here instead of being decoded as
    // empty.
    if (txBase64.isBlank()) throw IllegalArgumentException("No transaction returned")
    // Base58 first: its characters are all valid Base64 too, so Base64 would take most Base58
    // strings and give garbage. Base64 output almost always holds one of '0', 'O', 'I', 'l', '+',
    // '/', '=' or a line break, which Base58 refuses, and then it is read as Base64.
    return runCatching {
        Base58Codec.decode(txBase64)
    }.getOrElse {
        Base64.decode(txBase64, Base64.DEFAULT)
    }
}
