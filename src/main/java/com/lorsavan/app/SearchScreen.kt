/*
 * Shows a search field that queries ApiClient.search and lists the matching tokens as cards. A
 * one-time feed load from ApiClient.getCommunitiesFeed adds price, 24h change, liquidity and
 * community data to each card, matched by mint address. The feed map is read from
 * CommonsSessionCache on entry and written back after a successful load, so later visits can skip
 * the network call. Each search gets an increasing sequence number, and a result is applied only
 * if no newer search has started since. Tapping a card converts the feed row, or the token if
 * there is no row, into a TokenDetail for onOpenToken.
 */
package com.lorsavan.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun SearchScreen(
    onOpenToken: (TokenDetail) -> Unit,
    cache: CommonsSessionCache,
) {
    // Only the query is saveable, so after a configuration change the text survives but loading,
    // data and error start over, and the "Find a token" empty state shows until the user searches
    // again.
    var q by rememberSaveable { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var data by remember { mutableStateOf<SearchResults?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Feed rows by mint, joined into the results. Hydrate once if empty.
    var feedByMint by remember { mutableStateOf(cache.searchFeedRows) }

    // Each search takes the next number; only the latest one's answer is shown.
    var searchSeq by remember { mutableStateOf(0) }

    val scope = rememberCoroutineScope()
    // A blank query returns before the counter moves. Two quick taps take seq 1 and 2, and when
    // the first call returns, 1 != 2, so its result is dropped.
    fun search() {
        if (q.isBlank()) return
        val seq = ++searchSeq
        scope.launch {
            loading = true
            error = null
            val result = runCatching { ApiClient.search(q) }
            // A newer search has started: its answer, not this older one, is shown and ends loading.
            if (seq != searchSeq) return@launch
            // A failure whose exception has no message falls back to the fixed text "Search
            // failed".
            result.onSuccess { data = it }.onFailure { error = it.message ?: "Search failed" }
            loading = false
        }
    }

    // Keyed on Unit, this runs once each time the screen enters composition, and does nothing when
    // the cache already holds rows.
    LaunchedEffect(Unit) {
        if (feedByMint.isEmpty()) {
            // Two attempts, waiting only between them
            repeat(2) { attempt ->
                val r = runCatching { ApiClient.getCommunitiesFeed(100, true) }.getOrNull()
                if (r != null) {
                    // associateBy keeps the last row for a repeated mint. The map replaces the
                    // state, so cards already shown recompose with the feed data.
                    feedByMint = r.items.associateBy { it.mint }
                    cache.searchFeedRows = feedByMint
                    return@LaunchedEffect
                }
                // The only wait is after the first failure, so the worst case adds 1.5 s. If both
                // attempts fail, the map stays empty and cards show no feed data.
                if (attempt == 0) delay(1500)
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = q, onValueChange = { q = it },
                modifier = Modifier.weight(1f),
                label = { Text("Search name or symbol") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { search() }),
                singleLine = true, shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = CmnTextPrimary, unfocusedTextColor = CmnTextPrimary,
                    focusedContainerColor = CmnSurfaceContainer, unfocusedContainerColor = CmnSurfaceContainer,
                    focusedBorderColor = CmnPrimary, unfocusedBorderColor = CmnOutline,
                ),
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = { search() },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = CmnPrimary, contentColor = CmnOnPrimary),
            ) { Text("Search") }
        }
        when {
            // Branch order matters: while loading, the spinner hides both earlier results and any
            // error. Retry in ErrorState reruns search() with whatever the field holds at that
            // moment.
            loading -> CmnLoading("Searching")
            error != null -> ErrorState(error!!) { search() }
            data == null -> EmptyState("Find a token", "Search the live Commons universe by symbol or name.")
            // The message reads the live q, so text edited after the search shows in the heading.
            data!!.tokens.isEmpty() -> EmptyState("No tokens found for '$q'", "Check the spelling and try again.")
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Text(
                        "Tokens (${data!!.tokens.size})", color = CmnTextPrimary, fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The mint address is the LazyColumn item key and also the feed lookup key. A
                // token with no feed row gets null and shows without price or community.
                items(data!!.tokens, key = { it.mintAddress }) { t ->
                    CmnSearchResultCard(t, feedByMint[t.mintAddress], onOpenToken)
                }
            }
        }
    }
}

/**
 * Renders one result, using feed data wherever it is present. For a symbol ABC with a change of
 * -2.34, the spoken summary contains "ABC, <price>, down 2.3 percent today".
 */
@Composable
fun CmnSearchResultCard(token: TokenBasic, feedRow: CommunityTokenRow?, onOpenToken: (TokenDetail) -> Unit) {
    // Screen-reader summary
    val a11y = buildString {
        append(token.symbol).append(", ").append(cmnFormatPrice(feedRow?.priceUsd))
        val pc = feedRow?.priceChange24h
        if (pc != null) {
            // A change of exactly 0 is read as "up".
            append(if (pc >= 0) ", up " else ", down ")
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            append("%.1f".format(abs(pc))).append(" percent today")
        }
        feedRow?.liquidityUsd?.let { append(", liquidity ").append('$').append(formatCompact(it)) }
        feedRow?.communityId?.let { append(", community ").append(cmnCommunitySlice(it)).append(", self-reported") }
        append(", double-tap to open details")
    }
    Card(
        onClick = { onOpenToken(feedRow?.toTokenDetail() ?: token.toTokenDetail()) },
        modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) { contentDescription = a11y },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CmnTokenAvatar(token.imageUri, token.symbol)
                Spacer(Modifier.width(8.dp))
                // Single line + ellipsize so long symbols can't crowd the price
                Text(
                    token.symbol, color = CmnTextPrimary, fontSize = CmnCardSymbolFontSize, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                Spacer(Modifier.weight(1f))
                Text(
                    cmnFormatPrice(feedRow?.priceUsd), color = CmnTextPrimary, fontSize = CmnCardSymbolFontSize, fontWeight = FontWeight.SemiBold,
                )
                // The change chip and its gap appear only when the feed gives a 24h change.
                feedRow?.priceChange24h?.let { pc -> Spacer(Modifier.width(6.dp)); CmnChangeChip(pc) }
            }
            Spacer(Modifier.height(4.dp))
            Text(token.name, color = CmnTextSecondary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Community row only when the feed row has a community
            feedRow?.communityId?.let { communityId ->
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CmnCommunityChip(communityId)
                    // feedRow is non-null inside this let, since communityId came from it. A count
                    // of 0 or 1 shows no badge.
                    if (feedRow.sharedCount >= 2) {
                        Spacer(Modifier.width(8.dp))
                        CmnSharedBadge(feedRow.sharedCount)
                    }
                }
            }
        }
    }
}
