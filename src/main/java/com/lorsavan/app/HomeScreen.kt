/*
 * Shows a pull-to-refresh feed of community-linked tokens, seeded from a session cache so a
 * revisit renders the last rows at once. A local load function calls ApiClient.getCommunitiesFeed
 * and writes the result into both screen state and the cache. A one-time effect fetches only when
 * the cache is empty or has no timestamp. Rendering picks loading, error, empty or list, in that
 * order.
 */
package com.lorsavan.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun CommonsScreen(onOpenToken: (TokenDetail) -> Unit, cache: CommonsSessionCache) {
    var items by remember { mutableStateOf(cache.feedItems) }
    var updatedAt by remember { mutableStateOf(cache.feedUpdatedAt) }
    // The spinner starts on only when the cache has no rows, so cached items show without a
    // loading flash.
    var loading by remember { mutableStateOf(cache.feedItems.isEmpty()) }
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Every card reads this counter, so bumping it after one star change recomposes all cards.
    var starsRevision by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    fun load(isRefresh: Boolean = false) {
        scope.launch {
            // A pull refresh uses the pull indicator rather than the full-screen spinner; a reload
            // with rows already shown sets neither flag.
            if (isRefresh) refreshing = true else if (items.isEmpty()) loading = true
            error = null
            runCatching { ApiClient.getCommunitiesFeed(30, false) }
                .onSuccess { response ->
                    items = response.items
                    updatedAt = response.updatedAt
                    // Copying into the cache lets the next entry to this screen start with these
                    // rows.
                    cache.feedItems = response.items
                    cache.feedUpdatedAt = response.updatedAt
                }
                .onFailure { err ->
                    // Only surface the error when there is nothing cached to show
                    if (items.isEmpty()) error = err.message ?: "Failed to load feed"
                }
            // Both flags reset after success and failure alike, since runCatching absorbs the
            // exception.
            loading = false
            refreshing = false
        }
    }

    LaunchedEffect(Unit) {
        if (items.isEmpty() || updatedAt == null) load()
    }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { load(isRefresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        when {
            loading -> CmnLoading("Loading feed")
            // Retry runs a non-refresh load, and with no items this shows the full-screen spinner.
            error != null -> ErrorState(error!!) { load() }
            items.isEmpty() -> EmptyState(
                "No community-linked tokens yet — pull to refresh",
                "Tokens whose teams link an X Community appear here, live from DexScreener.",
            )

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Column(Modifier.fillMaxWidth()) {
                        CmnUpdatedLine(updatedAt)
                        Spacer(Modifier.height(4.dp))
                    }
                }
                // Each mint must be unique, because LazyColumn rejects duplicate keys.
                items(items, key = { it.mint }) { row ->
                    CmnTokenCard(
                        row = row,
                        onOpenToken = onOpenToken,
                        starsRevision = starsRevision,
                        onStarChanged = { starsRevision++ },
                    )
                }
            }
        }
    }
}
