/*
 * Unit checks for the app's price, change and compact formatters, transaction decoding, and the
 * StarsStore watchlist. They run under Robolectric so StarsStore gets a real application context
 * and SharedPreferences.
 */
package com.lorsavan.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun priceFormatsByThresholdAndTrimsTinyPrices() {
        assertEquals("—", cmnFormatPrice(null))
        // The expected strings fix the formatting bands: grouped with two decimals in the
        // millions, ungrouped with two decimals at 1234.5, four decimals at 0.05, six decimals at
        // 0.000123, and $0 for zero or for a value as small as 1e-10.
        assertEquals("$2,500,000.00", cmnFormatPrice(2_500_000.0))
        assertEquals("$1234.50", cmnFormatPrice(1234.5))
        assertEquals("$0.0500", cmnFormatPrice(0.05))
        assertEquals("$0.000123", cmnFormatPrice(0.000123))
        assertEquals("$0", cmnFormatPrice(0.0))
        assertEquals("$0", cmnFormatPrice(1e-10))
    }

    @Test
    fun changeCarriesItsSign() {
        // One decimal with the sign always written, + included for zero; null gives null, unlike
        // the price formatter's dash.
        assertEquals("+3.2%", cmnFormatChange(3.21))
        assertEquals("-3.2%", cmnFormatChange(-3.24))
        assertEquals("+0.0%", cmnFormatChange(0.0))
        assertNull(cmnFormatChange(null))
    }

    @Test
    fun compactUsesThousandsMillionsBillions() {
        // Below a thousand the number is shown whole; from there on it gets one decimal and K, M
        // or B, so 1234 gives 1.2K.
        assertEquals("512", formatCompact(512.0))
        assertEquals("1.2K", formatCompact(1234.0))
        assertEquals("9.4M", formatCompact(9_400_000.0))
        assertEquals("3.1B", formatCompact(3_100_000_000.0))
    }

    @Test
    fun transactionsDecodeFromBase58ElseBase64() {
        // The surrounding space and newline are dropped, and AQID holds an I, which the Base58
        // alphabet lacks, so it is read as Base64.
        assertArrayEquals(byteArrayOf(1, 2, 3), decodeTransactionBytes(" AQID\n"))
        // Base58 is read first, so its leading 1s stay zero bytes.
        assertArrayEquals(byteArrayOf(0, 0, 0, 0, 1), decodeTransactionBytes("11112"))
        // A Base58 transaction that Base64 would also take.
        val tx = ByteArray(64) { it.toByte() }
        // Byte 0 leads the array, so the Base58 text starts with a 1 that must come back as a zero
        // byte.
        assertArrayEquals(tx, decodeTransactionBytes(Base58Codec.encode(tx)))
        // Blank input throws IllegalArgumentException rather than giving an empty array; 0OIl is
        // made only of characters outside the Base58 alphabet.
        assertTrue(runCatching { decodeTransactionBytes("  ") }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { Base58Codec.decode("0OIl") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun starsToggleKeepLabelsOnlyWhileStarredAndSortIgnoringCase() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // toggle returns the new state: true when it stars the mint, false when it unstars it.
        assertTrue(StarsStore.toggle(context, "m1", "zed", "Zed"))
        assertTrue(StarsStore.toggle(context, "m2", "Abc", "Abc"))
        assertTrue(StarsStore.toggle(context, "m3", "beta", "Beta"))
        // The order ignores case, Abc, beta, zed, although zed was starred first.
        assertEquals(listOf("Abc", "beta", "zed"), StarsStore.starredTokens(context).map { it.symbol })
        assertFalse(StarsStore.toggle(context, "m1", "zed", "Zed"))
        assertFalse(StarsStore.isStarred(context, "m1"))
        // Starred again without labels' help: the old ones went with the unstar.
        context.getSharedPreferences("commons_stars", 0).edit().putStringSet("starred_mints", setOf("m1")).apply()
        // With no stored labels the entry falls back to the mint in place of a label and an empty
        // string for the other.
        assertEquals(StarredToken("m1", "m1", ""), StarsStore.starredTokens(context).single())
    }
}
