/*
 * Renders CreateScreen with the wallet state and controller fixed at construction.
 */
package com.lorsavan.app

import androidx.compose.runtime.Composable

class CreateTabScreen(
    private val wallet: WalletState,
    private val walletController: WalletController
) {
    @Composable
    fun Content() {
        CreateScreen(wallet, walletController)
    }
}
