package com.lorsavan.app

import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/** `1.2K`, `9.4M`, `3.1B`; below a thousand the plain number. */
internal fun formatCompact(value: Double): String = when {
    abs(value) >= 1_000_000_000 -> "%.1fB".format(value / 1_000_000_000)
    abs(value) >= 1_000_000 -> "%.1fM".format(value / 1_000_000)
    abs(value) >= 1_000 -> "%.1fK".format(value / 1_000)
    else -> "%.2f".format(value).trimEnd('0').trimEnd('.', ',')
}

/** US-dollar text, e.g. `$1,234,567.00`. */
internal fun formatCurrency(value: Double): String = NumberFormat.getCurrencyInstance(Locale.US).format(value)

/**
 * A trade time (epoch seconds or an ISO instant) in local time, like CmnUpdatedLine; the raw text
 * when it can't be parsed.
 */
internal fun formatTradeTime(timestamp: String): String = runCatching {
    val instant = timestamp.toLongOrNull()?.let { Instant.ofEpochSecond(it) } ?: Instant.parse(timestamp)
    instant.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM d, HH:mm"))
}.getOrDefault(timestamp)

/** First and last four characters around an ellipsis; eight characters or fewer unchanged. */
fun String.shortAddress(): String = if (length <= 8) this else "${take(4)}…${takeLast(4)}"
