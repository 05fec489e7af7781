package com.lorsavan.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.lorsavan.backend.StandInBackend
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import org.junit.rules.ExternalResource

/** The stand-in wallet's account, as the app shows it. */
val standInWallet: String = Base58Codec.encode(MobileWalletAdapter.walletPublicKey)

/**
 * Test data for the backend stand-in: AAA and BBB share community c1111 (with a URL), CCC alone in
 * c2222 (no URL), DDD unlinked; the stand-in wallet holds 2 SOL and 100 AAA, and created pool PA.
 */
fun testData(): String = """
{
  "solPriceUsd": 100.0,
  "tokens": [
    {"mint": "MintAAA111", "symbol": "AAA", "name": "Alpha", "priceUsd": 2.5, "priceChange24h": 5.0, "liquidityUsd": 50000, "volume24hUsd": 9000, "marketCap": 1000000, "communityId": "c1111", "communityUrl": "https://x.com/i/communities/c1111"},
    {"mint": "MintBBB222", "symbol": "BBB", "name": "Bravo", "priceUsd": 0.5, "priceChange24h": -1.0, "liquidityUsd": 20000, "volume24hUsd": 7000, "marketCap": 50000, "communityId": "c1111", "communityUrl": "https://x.com/i/communities/c1111"},
    {"mint": "MintCCC333", "symbol": "CCC", "name": "Charlie", "priceUsd": 1.0, "priceChange24h": 0.0, "liquidityUsd": 1000, "volume24hUsd": 500, "marketCap": 9000, "communityId": "c2222", "communityUrl": null},
    {"mint": "MintDDD444", "symbol": "DDD", "name": "Delta", "priceUsd": 4.0, "liquidityUsd": 3000, "volume24hUsd": 100, "marketCap": 4000, "communityId": null}
  ],
  "posts": [
    {"id": "p1", "author": "Alice", "content": "Alpha is here", "sourceUrl": "https://x.com/alice/status/1", "mint": "MintAAA111"},
    {"id": "p2", "author": "Bob", "content": "Nothing minted yet", "sourceUrl": "https://x.com/bob/status/2"}
  ],
  "trades": {"MintAAA111": [
    {"type": "buy", "amount": 10, "price": 2.4, "timestamp": 1700000000},
    {"type": "sell", "amount": 3, "price": 2.6, "timestamp": 1700000600}
  ]},
  "wallets": {"$standInWallet": {"sol": 2.0, "tokens": {"MintAAA111": 100}}},
  "creators": {"$standInWallet": [
    {"poolAddress": "PA", "baseMint": "MintAAA111", "creatorQuoteFee": "1500"},
    {"poolAddress": "PB", "baseMint": "MintBBB222", "creatorQuoteFee": "500"}
  ]}
}
"""

/** Starts the backend stand-in on [testData] and points ApiClient at it, before the activity starts. */
class BackendRule : ExternalResource() {
    /**
     * Public so tests can read its baseUrl and set commons.api back after changing it; every
     * restart replaces it.
     */
    lateinit var backend: StandInBackend

    override fun before() {
        restart(testData())
        // The flag is static, and WalletTest sets it to true, so every test starts with a wallet
        // that accepts requests.
        MobileWalletAdapter.declineRequests = false
    }

    /** Serves [data] from now on, as a backend whose snapshot changed would. */
    fun restart(data: String) {
        // Closes the old server first, so a restart never leaves two running; on the first call
        // there is nothing to close.
        if (::backend.isInitialized) backend.close()
        // Each restart writes its own temporary file, which is deleted when the JVM exits.
        val file = File.createTempFile("commons-test", ".json").apply { writeText(data); deleteOnExit() }
        backend = StandInBackend.start(file)
        // The new server listens on a new port, so the property must follow it.
        System.setProperty("commons.api", backend.baseUrl)
    }

    override fun after() = backend.close()
}

/** Waits for work on Dispatchers.IO, which the rule's idling does not track. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** A backend that holds every request until [close], then answers it with [body]. */
class SlowServer(body: String) : AutoCloseable {
    /**
     * Counted down when the handler receives a request, so a test can wait until the app's call is
     * in flight.
     */
    val requested = CountDownLatch(1)
    /**
     * Every request waits on this same latch, so close releases all of them at once.
     */
    private val release = CountDownLatch(1)
    /**
     * Port 0 lets the system choose a free loopback port, which baseUrl reads back; a backlog of 0
     * takes the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/api") { exchange ->
            requested.countDown()
            // Holds the exchange open, so the app's call stays pending instead of failing.
            release.await()
            val bytes = body.toByteArray()
            // The content length is the byte count of the body.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}/api"

    /** Answers the held request, then stops. */
    override fun close() {
        // Releasing before stop matters: stop would otherwise wait out its delay on a handler that
        // is still blocked, and the answer would be lost.
        release.countDown()
        // Waits up to one second for exchanges in progress, giving the released handler time to
        // send its answer.
        server.stop(1)
    }
}
