/*
 * Keeps a WalletState and a connect callback, and Content() passes both to WalletConnectScreen for
 * rendering.
 */
package com.lorsavan.app

import androidx.compose.runtime.Composable

class WalletConnectRoute(
    private val walletState: WalletState,
    private val onConnect: () -> Unit
) {
    @Composable
    fun Content() {
        WalletConnectScreen(walletState, onConnect)
    }
}
