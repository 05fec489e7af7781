/*
 * Exposes the search screen as a tab and passes its open-token callback and session cache straight
 * through.
 */
package com.lorsavan.app

import androidx.compose.runtime.Composable

class SearchTabScreen(
    private val onOpenToken: (TokenDetail) -> Unit,
    private val cache: CommonsSessionCache,
) {
    @Composable
    fun Content() {
        SearchScreen(onOpenToken = onOpenToken, cache = cache)
    }
}
