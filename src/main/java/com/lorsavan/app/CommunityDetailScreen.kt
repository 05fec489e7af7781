/*
 * Shows one community board, loaded from ApiClient by its id, as a scrollable list: a header,
 * aggregate metrics, one card per token and a footer with an external link. Loading, not-found,
 * error and detail live in remembered state and are set by load(), which runs on start, whenever
 * communityId changes, and on retry from the error view. The screen keeps a star revision counter
 * and hands it, together with a callback that raises it, to every token card through
 * CommunityDetailContent.
 */
package com.lorsavan.app

import android.content.Intent
import android.net.Uri
import android.widget.Toast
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun CommunityDetailScreen(
    communityId: String,
    onBack: () -> Unit,
    onOpenToken: (TokenDetail) -> Unit,
) {
    var detail by remember { mutableStateOf<CommunityBoardDetail?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var notFound by remember { mutableStateOf(false) }
    // Any card's star change adds one here, and the new value goes to every card as a parameter,
    // so all rows get fresh input rather than only the one that was tapped.
    var starsRevision by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()

    // Resets every status flag before the request, so a retry after a 404 or an error starts
    // clean; detail is kept, so a failed reload does not drop data already held.
    fun load() {
        scope.launch {
            loading = true
            error = null
            notFound = false
            runCatching { ApiClient.getCommunityBoard(communityId) }
                .onSuccess { detail = it }
                .onFailure {
                    // Failures are told apart only by text: a message containing the 404 marker
                    // means the id is unknown, and any other message is an error.
                    val msg = it.message ?: ""
                    if (msg.contains("API error 404")) {
                        notFound = true
                    } else {
                        // A null or blank message falls back to a fixed text, so the error view
                        // never gets an empty string. For example, a message of "   " gives
                        // "Failed to load community".
                        error = msg.ifBlank { "Failed to load community" }
                    }
                }
            // Runs after either branch, so the spinner clears on success and on failure alike.
            loading = false
        }
    }

    // Keyed on communityId, so moving to a different id reloads. Recomposition with the same id
    // does not reload.
    LaunchedEffect(communityId) { load() }

    CmnSecondaryScaffold(title = "Community", onBack = onBack) { padding ->
        when {
            loading -> CmnLoading("Loading community")
            notFound -> EmptyState(
                title = "Community not found",
                hint = "This community id is not in the current DexScreener snapshot.",
            )
            // Retry calls the same load(), which clears the error before fetching again.
            error != null -> ErrorState(error!!) { load() }
            // Covers the state where nothing is loading and nothing failed, but no board has
            // arrived yet.
            detail == null -> CmnLoading("Loading community")
            else -> CommunityDetailContent(
                detail = detail!!,
                onOpenToken = onOpenToken,
                starsRevision = starsRevision,
                onStarChanged = { starsRevision += 1 },
                contentPadding = padding,
            )
        }
    }
}

@Composable
private fun CommunityDetailContent(
    detail: CommunityBoardDetail,
    onOpenToken: (TokenDetail) -> Unit,
    starsRevision: Int,
    onStarChanged: () -> Unit,
    contentPadding: PaddingValues,
) {
    val context = LocalContext.current
    // The outer padding comes from the scaffold. The inner content padding and the 12 dp spacing
    // apply between all items: header, metrics card, token rows and footer.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "⌂ ${cmnCommunitySlice(detail.board.communityId)}",
                        color = CmnTextPrimary,
                        fontSize = 20.sp,
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = if (detail.board.tokenCount == 1) "1 token" else "${detail.board.tokenCount} tokens",
                        color = CmnTextSecondary,
                        fontSize = 14.sp,
                    )
                }
                Text(
                    text = "Self-reported home base",
                    color = CmnTextTertiary,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
                CmnUpdatedLine(detail.updatedAt, modifier = Modifier.padding(top = 2.dp))
            }
        }
        item {
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = CmnSurface),
                elevation = CardDefaults.cardElevation(0.dp),
                border = BorderStroke(1.dp, CmnOutline),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both metrics are board-wide aggregates, not per-token values, formatted in
                    // compact USD.
                    CmnMetric(
                        label = "LIQ",
                        value = cmnFormatUsdCompact(detail.board.aggregateLiquidityUsd),
                        alignEnd = false,
                    )
                    Spacer(Modifier.width(24.dp))
                    CmnMetric(
                        label = "24H VOL",
                        value = cmnFormatUsdCompact(detail.board.aggregateVolume24hUsd),
                        alignEnd = false,
                    )
                }
            }
        }
        // Rows are keyed by mint so that scroll position and item state follow the token.
        // LazyColumn requires unique keys, so two rows with the same mint would fail at layout.
        items(detail.items, key = { it.mint }) { row ->
            CmnTokenCard(
                row = row,
                onOpenToken = onOpenToken,
                starsRevision = starsRevision,
                onStarChanged = onStarChanged,
            )
        }
        item {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)) {
                Text(
                    text = "Self-reported by the token team via its DexScreener profile.",
                    color = CmnTextTertiary,
                    fontSize = 11.sp,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedButton(
                    onClick = {
                        val url = detail.board.communityUrl
                        if (url.isNullOrBlank()) {
                            Toast.makeText(context, "Could not open X", Toast.LENGTH_SHORT).show()
                            return@OutlinedButton
                        }
                        try {
                            // startActivity throws when no installed app handles the VIEW intent.
                            // The catch turns that into a toast instead of a crash.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: Exception) {
                            Toast.makeText(context, "Could not open X", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Open X community")
                }
            }
        }
    }
}
