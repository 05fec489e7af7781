package com.lorsavan.app

import androidx.compose.runtime.Composable

/**
 * Passes the wallet state and every callback straight through to MeScreen.
 */
class MeTabScreen(
    private val walletState: WalletState,
    private val walletController: WalletController,
    private val onWalletChanged: (WalletState) -> Unit,
    private val onOpenWatchlist: () -> Unit,
    private val onOpenAbout: () -> Unit
) {
    @Composable
    fun Content() {
        MeScreen(
            wallet = walletState,
            walletController = walletController,
            onWalletChanged = onWalletChanged,
            onOpenWatchlist = onOpenWatchlist,
            onOpenAbout = onOpenAbout
        )
    }
}
