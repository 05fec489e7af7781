package com.lorsavan.app

import androidx.compose.runtime.Composable

/**
 * The token is fixed per route instance; the wallet state comes from CommonsApp on every
 * composition, and changes go back through onWalletChanged.
 */
class TokenDetailRoute(
    private val walletState: WalletState,
    private val walletController: WalletController,
    private val token: TokenDetail,
    private val onBack: () -> Unit,
    private val onWalletChanged: (WalletState) -> Unit
) {
    @Composable
    fun Content() {
        TokenDetailScreen(
            walletState = walletState,
            walletController = walletController,
            token = token,
            onBack = onBack,
            onWalletChanged = onWalletChanged
        )
    }
}
