package com.lorsavan.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

/** Token-card symbol and price font size. */
val CmnCardSymbolFontSize = 16.sp

/**
 * Compact price string: currency formatting from $1M up, `$123.45` above $1, four decimals
 * above a cent, and below that up to eight decimals with trailing zeros trimmed
 * (a `%.4f` floor would render most of them as `$0.0000`).
 */
internal fun cmnFormatPrice(value: Double?): String = when {
    value == null -> "—"
    // Branches run from the highest threshold down, and each one is the lower bound for the next.
    // Reordering them changes which format a value gets.
    value >= 1_000_000 -> formatCurrency(value)
    // No grouping separator is added, so 1234.5 renders as "$1234.50".
    value >= 1.0 -> "$" + "%.2f".format(value)
    // Values just under 1 can round up here: 0.99999 renders as "$1.0000", not "$1.00".
    value >= 0.01 -> "$" + "%.4f".format(value)
    else -> {
        // Eight decimals, then trailing zeros and any bare decimal separator are stripped, so
        // 0.000123 becomes "0.00012300", then "0.000123", giving "$0.000123". Zero and anything
        // that rounds to "0.00000000" collapse to "0" and render as "$0".
        val trimmed = "%.8f".format(value).trimEnd('0').trimEnd('.', ',')
        if (trimmed.isBlank() || trimmed == "0") "$0" else "$$trimmed"
    }
}

/** Compact USD for stat labels: `$1.2K`, `$9.4M`. */
internal fun cmnFormatUsdCompact(value: Double?): String = value?.let { "$" + formatCompact(it) } ?: "—"

/** Signed 24h change percent with one decimal, e.g. `+3.2%`; null when there is no value. */
internal fun cmnFormatChange(value: Double?): String? =
    value?.let { (if (it >= 0) "+" else "-") + "%.1f".format(abs(it)) + "%" }

/** Truncated community id for the chip — the last four characters. */
internal fun cmnCommunitySlice(communityId: String): String = communityId.takeLast(4)

/** 24h price-change chip — positive renders primary-tinted, negative renders negative-tinted. */
@Composable
internal fun CmnChangeChip(change: Double?) {
    // A null change yields no label, so nothing is drawn. After this point change is non-null.
    val label = cmnFormatChange(change) ?: return
    // Zero is treated as positive, consistent with the "+0.0%" label.
    val positive = (change ?: 0.0) >= 0
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = if (positive) CmnPrimaryContainer else CmnNegativeContainer,
        contentColor = if (positive) CmnOnPrimaryContainer else CmnNegative,
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Community chip (`⌂ abc1`) — informational, not an action. */
@Composable
internal fun CmnCommunityChip(communityId: String, modifier: Modifier = Modifier) {
    // Ids shorter than four characters are shown whole, and an empty id leaves just the house
    // glyph.
    val slice = cmnCommunitySlice(communityId)
    Surface(
        modifier = modifier.semantics(mergeDescendants = false) {
            contentDescription = "Community $slice, self-reported"
        },
        shape = RoundedCornerShape(8.dp),
        color = CmnSurfaceContainer,
        contentColor = CmnTextTertiary,
        border = BorderStroke(1.dp, CmnOutlineVariant),
    ) {
        Text(
            "⌂ $slice",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace,
        )
    }
}

/** Shared-by-N badge, announced as "Shared by N tokens". */
@Composable
internal fun CmnSharedBadge(sharedCount: Int) {
    Surface(
        modifier = Modifier.semantics(mergeDescendants = false) {
            // Singular wording is kept for a count of 1, even though the card only shows the badge
            // from 2 up.
            contentDescription = if (sharedCount == 1) {
                "Shared by 1 token"
            } else {
                "Shared by $sharedCount tokens"
            }
        },
        shape = RoundedCornerShape(50),
        color = CmnGold,
        contentColor = CmnOnGold,
    ) {
        Text(
            "Shared ×$sharedCount",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Star icon-button with a 48dp touch target. */
@Composable
internal fun CmnStarToggle(starred: Boolean, onToggle: () -> Unit) {
    // 48dp touch target hosting a 20dp icon.
    Box(
        modifier = Modifier.size(48.dp),
        contentAlignment = Alignment.Center,
    ) {
        IconButton(onClick = onToggle) {
            Icon(
                imageVector = if (starred) Icons.Filled.Star else Icons.Outlined.StarBorder,
                contentDescription = if (starred) "Remove from watchlist" else "Add to watchlist",
                modifier = Modifier.size(20.dp),
                tint = if (starred) CmnGold else CmnTextTertiary,
            )
        }
    }
}

/** Labeled stat: small muted label on top, bold value below. */
@Composable
internal fun CmnMetric(label: String, value: String, alignEnd: Boolean = true) {
    Column(horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start) {
        // letterSpacing 0.06em × 11sp ≈ 0.66sp.
        Text(
            label.uppercase(),
            color = CmnTextTertiary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.66.sp,
        )
        Text(
            value,
            color = CmnTextPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * "Updated" timestamp line: the ISO instant rendered in local time, or the raw string
 * when it can't be parsed. Draws nothing for a missing or blank timestamp.
 */
@Composable
internal fun CmnUpdatedLine(updatedAt: String?, modifier: Modifier = Modifier) {
    // A null or blank timestamp draws nothing rather than a bare "Updated ".
    if (updatedAt.isNullOrBlank()) return
    // Any parse failure falls back to the raw string, so a malformed timestamp still shows instead
    // of throwing during composition. The pattern has no year, uses a 24-hour clock, and takes the
    // device's current zone and default locale for month names.
    val absolute = runCatching {
        Instant.parse(updatedAt).atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("MMM d, HH:mm"))
    }.getOrDefault(updatedAt)
    Text(
        text = "Updated $absolute",
        modifier = modifier,
        color = CmnTextTertiary,
        fontSize = 12.sp,
    )
}

/** Section header (14sp, SemiBold). */
@Composable
internal fun CmnSectionHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = CmnTextPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Circular token avatar — AsyncImage when the token carries an image URL, otherwise a
 * surface-container circle carrying the symbol's first letter.
 */
@Composable
internal fun CmnTokenAvatar(url: String?, symbol: String, size: Int = 28) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(CmnSurfaceContainer),
        contentAlignment = Alignment.Center,
    ) {
        // A blank URL is treated like a missing one. The surface-container background stays
        // visible behind the image while it loads.
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = null, // decorative
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Text(
                text = symbol.take(1).uppercase().ifBlank { "?" },
                color = CmnTextTertiary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Token card: symbol + price + change chip on top, name / liq / vol stat row,
 * community + shared footer with star toggle.
 *
 * a11y: merged semantics with a full announce string:
 *  - "[symbol], [price], [up/down X.X percent today], liquidity $[cmp], volume $[cmp],
 *    community [slice], self-reported, shared by N tokens, double-tap to open details"
 */
@Composable
internal fun CmnTokenCard(
    row: CommunityTokenRow,
    onOpenToken: (TokenDetail) -> Unit,
    modifier: Modifier = Modifier,
    /** Keys the star state — a change forces a re-read from StarsStore. */
    starsRevision: Int = 0,
    /** Notified after a star tap. */
    onStarChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on (row.mint, starsRevision) so a revision bump re-reads the persisted star state.
    var starred by remember(row.mint, starsRevision) { mutableStateOf(StarsStore.isStarred(context, row.mint)) }
    // Announce string: symbol first, then price + direction, liquidity,
    // volume, community (with self-reported grounding), shared count (if ≥2),
    // open-details hint.
    val change = cmnFormatChange(row.priceChange24h)
    val announce = buildString {
        append(row.symbol)
        append(", ").append(cmnFormatPrice(row.priceUsd))
        if (change != null) {
            // Zero counts as "up", matching the "+" sign cmnFormatChange gives a zero change.
            val direction = if (row.priceChange24h != null && row.priceChange24h >= 0) "up" else "down"
            // The sign is dropped because the direction word already says it, so -3.2 reads "down
            // 3.2%" rather than "down -3.2%".
            val pct = change.removePrefix("+").removePrefix("-")
            append(", ").append(direction).append(" ").append(pct).append(" percent today")
        }
        row.liquidityUsd?.let { append(", liquidity $").append(formatCompact(it)) }
        row.volume24hUsd?.let { append(", volume $").append(formatCompact(it)) }
        row.communityId?.let {
            append(", community ").append(cmnCommunitySlice(it)).append(", self-reported")
        }
        // Only counts of 2 or more are announced, matching the visual badge condition further
        // down. Keep the two thresholds in step.
        if (row.sharedCount >= 2) append(", shared by ").append(row.sharedCount).append(" tokens")
        append(", double-tap to open details")
    }
    Card(
        onClick = { onOpenToken(row.toTokenDetail()) },
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { contentDescription = announce },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurface),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
        ),
        border = BorderStroke(width = 1.dp, color = CmnOutline),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CmnTokenAvatar(url = row.imageUrl, symbol = row.symbol)
                Spacer(Modifier.width(8.dp))
                // With fill = false, the symbol takes only its own width up to its weighted share
                // and ellipsizes beyond it. The spacer after it pushes the price to the end.
                Text(
                    row.symbol,
                    color = CmnTextPrimary,
                    fontSize = CmnCardSymbolFontSize,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                Spacer(Modifier.weight(1f))
                Text(
                    cmnFormatPrice(row.priceUsd),
                    color = CmnTextPrimary,
                    fontSize = CmnCardSymbolFontSize,
                    fontWeight = FontWeight.SemiBold,
                )
                // CmnChangeChip already draws nothing for a null change. This guard also keeps the
                // 6dp spacer out when there is no chip.
                if (change != null) {
                    Spacer(Modifier.width(6.dp))
                    CmnChangeChip(row.priceChange24h)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes whatever width the two metrics leave, so a long name ellipsizes
                // rather than squeezing the stats.
                Text(
                    row.name,
                    color = CmnTextSecondary,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(12.dp))
                CmnMetric("LIQ", cmnFormatUsdCompact(row.liquidityUsd))
                Spacer(Modifier.width(16.dp))
                CmnMetric("24H VOL", cmnFormatUsdCompact(row.volume24hUsd))
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a community id the chip is skipped, and the row starts with the shared
                // badge or the address.
                row.communityId?.let { CmnCommunityChip(it) }
                // Same threshold as the announce string, so what is seen and what is spoken agree.
                if (row.sharedCount >= 2) {
                    Spacer(Modifier.width(8.dp))
                    CmnSharedBadge(row.sharedCount)
                }
                Spacer(Modifier.weight(1f))
                Text(
                    row.mint.shortAddress(),
                    color = CmnTextTertiary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.padding(end = 4.dp),
                    maxLines = 1,
                )
                CmnStarToggle(
                    starred = starred,
                    onToggle = {
                        starred = StarsStore.toggle(context, row.mint, row.symbol, row.name)
                        onStarChanged()
                    },
                )
            }
        }
    }
}

/** Shared scaffold for secondary screens: title bar with a back button. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CmnSecondaryScaffold(
    title: String,
    onBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    // System back and the toolbar arrow both route to the same onBack, so either path behaves the
    // same while this screen is composed.
    BackHandler(onBack = onBack)
    Scaffold(
        containerColor = CmnBackground,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        title,
                        color = CmnTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            tint = CmnTextPrimary,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = CmnBackground),
            )
        },
        content = content,
    )
}

/** 1dp top border for the bottom nav bar. */
@Composable
internal fun CmnNavBarTopBorder() {
    HorizontalDivider(
        thickness = 1.dp,
        color = CmnOutline,
    )
}

/** Full-size loading state: a progress spinner above a centered message. */
@Composable
internal fun CmnLoading(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = CmnPrimary)
            Spacer(Modifier.height(12.dp))
            Text(
                text = message,
                color = CmnTextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
