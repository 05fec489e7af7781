/*
 * Builds the profile tab as a Compose lazy list: a wallet section, a Watchlist row, an About &
 * Methodology row and a capability callout. The wallet section depends on wallet.connected. When
 * it is false, the list shows the connect route plus an in-progress callout or an error note. When
 * it is true, it shows a signed-in card with a disconnect button. Wallet state is hoisted, so
 * connect and disconnect run in a composition-scoped coroutine and report each new WalletState
 * through onWalletChanged. The private cards below share one flat, rounded, outlined style.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// ── Me (Profile) ──────────────────────────────────────────────────────────────
@Composable
fun MeScreen(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onOpenWatchlist: () -> Unit,
    onOpenAbout: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The count is read from StarsStore at first composition, and remember keeps it across
    // recompositions; it is re-read only in the Watchlist row's click handler.
    var starCount by remember { mutableStateOf(StarsStore.starredTokens(context).size) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // ── Wallet ────────────────────────────────────────────────────────────
        if (!wallet.connected) {
            item {
                WalletConnectRoute(
                    walletState = wallet,
                    onConnect = {
                        scope.launch {
                            // Marking connecting and clearing the old error before the suspending
                            // call lets the caller show progress and hide a stale error note.
                            onWalletChanged(wallet.copy(connecting = true, error = null))
                            // runCatching turns any exception from connect into a failure result
                            // instead of letting it escape the coroutine.
                            val result = runCatching { walletController.connect() }
                            onWalletChanged(
                                result.getOrElse {
                                    // On failure the whole state becomes a fresh WalletState
                                    // carrying only the error, so the connecting flag set above is
                                    // dropped; a null exception message falls back to this fixed
                                    // text.
                                    WalletState(error = it.message ?: "Wallet connection failed")
                                },
                            )
                        }
                    },
                ).Content()
            }
            // Shown only while a connect attempt is in flight, between the two onWalletChanged
            // calls above.
            if (wallet.connecting) item { MwaClientUnavailableCallout() }
            // The error note is suppressed while connecting, so a retry never shows the previous
            // failure alongside the progress callout.
            wallet.error?.takeUnless { wallet.connecting }?.let { item { CmnWalletStateNote(it) } }
        } else {
            item {
                CmnSignedInWalletCard(
                    wallet = wallet,
                    onDisconnect = {
                        scope.launch { onWalletChanged(walletController.disconnect()) }
                    },
                )
            }
        }

        // ── Watchlist entry ────────────────────────────────────────────────────
        item {
            // Picks singular only for exactly one: 1 gives "1 star", 0 gives "0 stars", 3 gives "3
            // stars".
            val watchLabel = "$starCount ${if (starCount == 1) "star" else "stars"}"
            CmnMeEntryRow(
                label = "Watchlist",
                value = watchLabel,
                onClick = {
                    starCount = StarsStore.starredTokens(context).size
                    onOpenWatchlist()
                },
            )
        }

        // ── About & Methodology entry ─────────────────────────────────────────
        item {
            CmnMeEntryRow(
                label = "About & Methodology",
                value = "What links prove",
                onClick = onOpenAbout,
            )
        }

        item { MwaCapabilityCallout() }
    }
}

@Composable
private fun CmnWalletStateNote(message: String) {
    // Any message containing "cancel" in any letter case, such as "User Cancelled", collapses to
    // one fixed text; all other messages are shown verbatim.
    val cleaned = if (message.contains("cancel", ignoreCase = true)) "Connect cancelled" else message
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Text(
            text = cleaned,
            modifier = Modifier.padding(16.dp),
            color = CmnTextSecondary,
            fontSize = 14.sp,
        )
    }
}

/**
 * Shown only when the wallet is connected; it displays the shortened public key, an optional
 * account label and a disconnect button.
 */
@Composable
private fun CmnSignedInWalletCard(
    wallet: WalletState,
    onDisconnect: () -> Unit,
) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Wallet",
                color = CmnTextTertiary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = wallet.publicKey.shortAddress(),
                color = CmnTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The label line is omitted entirely when accountLabel is null, empty or whitespace
            // only.
            wallet.accountLabel.takeUnless { it.isNullOrBlank() }?.let { label ->
                Text(
                    text = label,
                    modifier = Modifier.padding(top = 2.dp),
                    color = CmnTextSecondary,
                    fontSize = 14.sp,
                )
            }
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onDisconnect) {
                Text("Disconnect", color = CmnTextPrimary)
            }
        }
    }
}

@Composable
private fun CmnMeEntryRow(label: String, value: String, onClick: () -> Unit) {
    // The whole card is the click target; setting pressedElevation to 0 keeps it flat when tapped,
    // matching the other cards.
    Card(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp, pressedElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutline),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the label take all leftover width, which pushes the value text and
            // arrow to the trailing edge.
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = CmnTextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(value, color = CmnTextTertiary, fontSize = 12.sp)
            Spacer(Modifier.width(4.dp))
            // The arrow is decorative, so it has no content description; the auto-mirrored icon
            // flips in right-to-left layouts.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = CmnTextTertiary,
            )
        }
    }
}
