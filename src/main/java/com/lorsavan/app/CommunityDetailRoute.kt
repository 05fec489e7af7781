/*
 * Binds one community id and its back and token-open callbacks, then passes them to
 * CommunityDetailScreen on each composition.
 */
package com.lorsavan.app

import androidx.compose.runtime.Composable

class CommunityDetailRoute(
    private val communityId: String,
    private val onBack: () -> Unit,
    private val onOpenToken: (TokenDetail) -> Unit
) {
    @Composable
    fun Content() {
        CommunityDetailScreen(
            communityId = communityId,
            onBack = onBack,
            onOpenToken = onOpenToken
        )
    }
}
