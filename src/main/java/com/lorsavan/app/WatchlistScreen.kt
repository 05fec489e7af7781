/*
 * Shows the device's starred tokens as cards and fills in their figures from the community feed
 * once it arrives. The star list comes from StarsStore on first composition and is read again
 * whenever a card reports a star change. A one-shot effect fetches the feed and indexes it by
 * mint. Cards draw at once from star data and recompose with feed rows when that map fills.
 */
package com.lorsavan.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// Defensive hydration: if the community feed call fails, still renders each
// starred token's symbol/name with null numerics.
@Composable
fun WatchlistScreen(onBack: () -> Unit, onOpenToken: (TokenDetail) -> Unit) {
    val context = LocalContext.current
    // Only the card callback below refreshes this list after the first read.
    var stars by remember { mutableStateOf(StarsStore.starredTokens(context)) }
    // Stays empty until a fetch succeeds; keyed by mint so each star finds its row in one lookup.
    var feedRows by remember { mutableStateOf<Map<String, CommunityTokenRow>>(emptyMap()) }

    // The Unit key runs the fetch once per entry into composition, not on star changes.
    LaunchedEffect(Unit) {
        // Two attempts, with a short pause before the retry.
        repeat(2) { attempt ->
            val feed = runCatching { ApiClient.getCommunitiesFeed(100, true) }.getOrNull()
            if (feed != null) {
                // associateBy keeps the last item for a repeated mint; stars absent from the feed
                // keep their fallback rows.
                feedRows = feed.items.associateBy { it.mint }
                // Leaving the effect here skips the pause and the second attempt after a success.
                return@LaunchedEffect
            }
            // After a second failure feedRows stays empty, so every card uses its fallback row.
            if (attempt == 0) delay(1500)
        }
    }

    CmnSecondaryScaffold("Watchlist", onBack) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
            if (stars.isEmpty()) {
                EmptyState(
                    "No stars yet — star a token from any list",
                    "Tap the star on any token card to keep it here, on this device only.",
                )
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Keying by mint keeps each card tied to its token when an unstar removes an
                    // item.
                    items(stars, key = { it.mint }) { star ->
                        // Defensive hydration: prefer the full feed row; fall back to the
                        // starred token's own symbol/name. Never blocks the screen on the fetch.
                        val row = feedRows[star.mint] ?: CommunityTokenRow(
                            star.mint,
                            star.symbol,
                            star.name.ifBlank { star.symbol },
                            null, null, null, null, null, null, 0, null, null,
                        )
                        CmnTokenCard(row, onOpenToken, onStarChanged = {
                            // Re-read the starred list after a star toggle.
                            stars = StarsStore.starredTokens(context)
                        })
                    }
                }
            }
        }
    }
}
