package com.lorsavan.app

import androidx.compose.runtime.Composable

/**
 * Holds the callback and cache so Content passes both through unchanged on every composition.
 */
class CommonsTabScreen(
    private val onOpenToken: (TokenDetail) -> Unit,
    private val sessionCache: CommonsSessionCache
) {
    @Composable
    fun Content() {
        CommonsScreen(onOpenToken = onOpenToken, cache = sessionCache)
    }
}
