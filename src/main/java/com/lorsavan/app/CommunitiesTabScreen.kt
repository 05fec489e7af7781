/*
 * Holds the open-community callback and session cache, and passes both unchanged to
 * CommunitiesScreen when composed.
 */
package com.lorsavan.app

import androidx.compose.runtime.Composable

class CommunitiesTabScreen(
    private val onOpenCommunity: (String) -> Unit,
    private val cache: CommonsSessionCache
) {
    @Composable
    fun Content() {
        CommunitiesScreen(onOpenCommunity = onOpenCommunity, cache = cache)
    }
}
