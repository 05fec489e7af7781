package com.lorsavan.app

/**
 * publicKey is Base58 text, empty when no wallet is connected.
 */
data class WalletState(
    val publicKey: String = "",
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val error: String? = null,
    val accountLabel: String? = null
)
