/*
 * Shows the communities tab: a pull-to-refreshable list of cards, one per community, each
 * summarising its token count, aggregate liquidity and 24h volume, and member symbols. Board items
 * and their timestamp are seeded from the shared session cache. The board fetch writes its result
 * back into that cache, so leaving and returning does not need a network call. Screen state
 * decides between a spinner, an error with retry, an empty hint or the list. Each card builds one
 * spoken label for the whole row and caps its symbol chips at twelve.
 */
package com.lorsavan.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Communities tab: tokens grouped by the community they self-report on DexScreener profiles.
 */
@Composable
fun CommunitiesScreen(onOpenCommunity: (String) -> Unit, cache: CommonsSessionCache) {
    // Pre-seed from the session cache so the tab renders its last-known grouping instantly
    // on revisit.
    var boards by remember { mutableStateOf(cache.boardItems) }
    // Also read by the LaunchedEffect below: a cache that has items but no timestamp still
    // triggers a fetch.
    var updatedAt by remember { mutableStateOf(cache.boardsUpdatedAt) }
    // Only show the full-screen spinner on a cold cache.
    var loading by remember { mutableStateOf(cache.boardItems.isEmpty()) }
    // Separate refreshing flag for pull-to-refresh: shows a top indicator but keeps the current
    // list visible rather than tearing it down behind a full-screen loading state.
    var refreshing by remember { mutableStateOf(false) }
    // Only set when a failure leaves nothing on screen, so a failed refresh keeps the stale list
    // instead of replacing it with an error.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // isRefresh picks the indicator: a refresh drives the pull indicator, while a plain call shows
    // the full-screen spinner only when there are no boards. A plain call over an existing list
    // shows no indicator at all.
    fun load(isRefresh: Boolean = false) {
        scope.launch {
            if (isRefresh) refreshing = true else if (boards.isEmpty()) loading = true
            error = null
            // Any exception from the fetch lands in onFailure rather than escaping the coroutine.
            runCatching { ApiClient.getCommunitiesBoards() }
                .onSuccess {
                    boards = it.items
                    updatedAt = it.updatedAt
                    // Mirrored into the session cache so the next composition of this screen
                    // starts from these items rather than a cold spinner.
                    cache.boardItems = it.items
                    cache.boardsUpdatedAt = it.updatedAt
                }
                .onFailure { if (boards.isEmpty()) error = it.message ?: "Failed to load communities" }
            // Both flags are cleared after success and failure alike, so neither indicator can
            // stay stuck on.
            loading = false
            refreshing = false
        }
    }

    // Only fetch when the cache has no items or no timestamp.
    LaunchedEffect(Unit) { if (boards.isEmpty() || updatedAt == null) load() }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { load(isRefresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Branch order matters: loading wins over error, and error wins over the empty hint. A
        // first load that fails therefore shows the error, not "no tokens yet".
        when {
            loading -> CmnLoading("Loading communities")
            // The `!!` is needed because a delegated `var` cannot be smart-cast. Retry calls the
            // plain load; since boards is empty on this path, it brings back the full-screen
            // spinner.
            error != null -> ErrorState(error!!) { load() }
            boards.isEmpty() -> EmptyState(
                title = "No community-linked tokens yet — pull to refresh",
                hint = "Communities form here as tokens report them on DexScreener.",
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Column(Modifier.fillMaxWidth()) {
                        CmnSectionHeader("Communities — self-reported home bases")
                        // Freshness line for the aggregate numbers.
                        CmnUpdatedLine(updatedAt, Modifier.padding(top = 2.dp))
                    }
                }
                // Keys must be unique across boards; LazyColumn throws if two boards share a
                // communityId.
                items(boards, key = { it.communityId }) { board ->
                    CmnCommunityBoardCard(board, onOpenCommunity)
                }
            }
        }
    }
}

@Composable
fun CmnCommunityBoardCard(board: CommunityBoard, onOpenCommunity: (String) -> Unit) {
    // One coherent row: community slug, token count, liquidity, 24h volume — reads cleanly at a glance.
    // Fully-qualified label so TalkBack doesn't read the slug, counts, or "via DexScreener profiles"
    // as disconnected fragments that never name the entity.
    val a11y = buildString {
        // Uses the same slice as the visible title, so the spoken name matches what is shown.
        append("Community ${cmnCommunitySlice(board.communityId)}, self-reported, ")
        // Exactly one reads "1 token"; every other count, including 0, reads "N tokens".
        append(if (board.tokenCount == 1) "1 token" else "${board.tokenCount} tokens")
        // The doubled dollar emits a literal "$" before the template, e.g. ", liquidity $"
        // followed by the compact figure. A null aggregate drops that whole clause from the label.
        board.aggregateLiquidityUsd?.let { append(", liquidity $${formatCompact(it)}") }
        board.aggregateVolume24hUsd?.let { append(", volume $${formatCompact(it)}") }
        append(", double-tap to open details")
    }
    Card(
        onClick = { onOpenCommunity(board.communityId) },
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = a11y },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false, the title takes only its own width when short. The count is
                // measured first, and the leftover width is split equally between this title and
                // the weighted spacer. So a long slug ellipsizes at half the leftover width
                // instead of pushing the count off the card.
                Text(
                    "⌂ ${cmnCommunitySlice(board.communityId)}",
                    color = CmnTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Absorbs the free space so the token count sits at the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    if (board.tokenCount == 1) "1 token" else "${board.tokenCount} tokens",
                    color = CmnTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            // Same singular/plural rule as the spoken label, keeping the visible and spoken counts
            // in step.
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CmnMetric("LIQ", cmnFormatUsdCompact(board.aggregateLiquidityUsd), false)
                Spacer(Modifier.width(24.dp))
                CmnMetric("24H VOL", cmnFormatUsdCompact(board.aggregateVolume24hUsd), false)
            }
            // Tokens in this grouping, by symbol — a quick read of what's inside, not just a count.
            if (board.tokens.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Only reached with a non-empty list, so an empty grouping adds neither the gap
                // nor an empty chip row.
                CmnMemberSymbolChips(board.tokens)
            }
            Spacer(Modifier.height(8.dp))
            // Shown on every card regardless of data, matching the "via" source named in the
            // screen's empty-state hint.
            Text("via DexScreener profiles", color = CmnTextTertiary, fontSize = 11.sp)
        }
    }
}

// Symbol chips for a grouping's member tokens — quiet outlined tags, capped so a large community
// doesn't blow up the card height ("+N" trailer when it is).
@Composable
fun CmnMemberSymbolChips(symbols: List<String>) {
    // FlowRow wraps chips onto further lines when they exceed the card width, with 6dp gaps both
    // ways.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // At most twelve chips are drawn, in list order.
        for (s in symbols.take(12)) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = CmnSurfaceContainer,
                contentColor = CmnTextSecondary,
                border = BorderStroke(1.dp, CmnOutlineVariant),
            ) {
                Text(
                    text = s,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        }
        // Reports the hidden remainder, e.g. 15 symbols give 12 chips and a "+3" trailer. The top
        // padding roughly aligns the plain text with the chip labels.
        if (symbols.size > 12) {
            Text("+${symbols.size - 12}", color = CmnTextTertiary, fontSize = 11.sp,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}
