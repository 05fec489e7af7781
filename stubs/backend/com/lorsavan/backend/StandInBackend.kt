/*
 * Stand-in for the Commons backend, which can't be had here. It serves every path ApiClient calls
 * on a loopback port, computing each answer from one JSON data file (see stubs/backend/sample-data.json):
 * tokens, X posts, recent trades per mint, wallet balances, creator pools and the SOL price.
 * Transactions it "prepares" are the request itself, Base64-encoded; nothing is sent to a chain.
 */
package com.lorsavan.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class StandInBackend private constructor(private val data: JSONObject) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** What ApiClient's `commons.api` setting should name. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api"

    private class HttpError(val status: Int, message: String) : Exception(message)

    init {
        server.createContext("/api") { exchange -> serve(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (e: HttpError) {
            e.status to JSONObject().put("error", e.message)
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject {
        val path = exchange.requestURI.rawPath.removePrefix("/api")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val body = if (exchange.requestMethod == "POST") {
            JSONObject(exchange.requestBody.bufferedReader().readText().ifBlank { "{}" })
        } else {
            JSONObject()
        }
        val limit = query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        return when {
            path == "/communities/feed" -> communitiesFeed(limit, query["includeUnlinked"] == "true")
            path == "/communities/boards" ->
                JSONObject().put("items", JSONArray(boards().map { it.first })).put("updatedAt", now())
            path.startsWith("/communities/boards/") -> board(URLDecoder.decode(path.substringAfterLast('/'), "UTF-8"))
            path == "/search" -> wrap(search(query["q"].orEmpty(), limit))
            path == "/feed" -> JSONObject().put("data", JSONArray(posts().take(limit).map(::feedPost)))
            path == "/twitter/parse" -> wrap(postPreview(post(query["url"].orEmpty())))
            path == "/create/meteora-pool/create" -> wrap(create(body))
            path == "/swap/quote" ->
                wrap(quote(query["tokenMint"].orEmpty(), query["type"].orEmpty(), query["amount"]!!.toDouble()).first)
            path == "/swap/prepare-buy" || path == "/swap/prepare-sell" -> wrap(prepareSwap(path, body))
            path == "/wallet/balance" -> wrap(balance(query["walletAddress"].orEmpty()))
            path.startsWith("/birdeye/solana/") && path.endsWith("/recent-trades") ->
                wrap(JSONObject().put("trades", JSONArray(trades(path.split('/')[3]).take(limit))))
            path == "/create/meteora-pool/get-pools-fees-by-creator" -> wrap(creatorPools(query["creator"].orEmpty()))
            path == "/create/meteora-pool/claim-creator-trading-fee2" -> wrap(claim(body))
            else -> throw HttpError(404, "No route for $path")
        }
    }

    private fun wrap(payload: JSONObject) = JSONObject().put("data", payload)

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

    private fun tokens() = data.optJSONArray("tokens")?.objects().orEmpty()

    private fun posts() = data.optJSONArray("posts")?.objects().orEmpty()

    private fun token(mint: String) = tokens().firstOrNull { it.optString("mint") == mint }
        ?: throw HttpError(404, "Unknown token $mint")

    private fun post(url: String) = posts().firstOrNull { it.optString("sourceUrl") == url }
        ?: throw HttpError(404, "No X post at $url")

    /** The text at [key]; null where the data gives none (optString would say "null"). */
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)

    private fun JSONObject.community(): String? = text("communityId")

    private fun byVolume(tokens: List<JSONObject>) = tokens.sortedByDescending { it.optDouble("volume24hUsd", 0.0) }

    /** A token as a feed row: its own fields plus how many tokens report the same community. */
    private fun row(token: JSONObject): JSONObject {
        val community = token.community()
        val shared = if (community == null) 0 else tokens().count { it.community() == community }
        val row = JSONObject().put("sharedCount", shared)
        for (key in ROW_FIELDS) if (token.has(key)) row.put(key, token.get(key))
        return row
    }

    private fun communitiesFeed(limit: Int, includeUnlinked: Boolean): JSONObject {
        val rows = byVolume(tokens().filter { includeUnlinked || it.community() != null }).take(limit).map(::row)
        return JSONObject().put("items", JSONArray(rows)).put("updatedAt", now()).put("source", "stand-in backend")
    }

    /** One board per community with its member tokens, highest 24h volume first. */
    private fun boards(): List<Pair<JSONObject, List<JSONObject>>> =
        tokens().filter { it.community() != null }.groupBy { it.community()!! }.map { (id, members) ->
            val sorted = byVolume(members)
            JSONObject()
                .put("communityId", id)
                .put("communityUrl", members.firstNotNullOfOrNull { it.text("communityUrl") })
                .put("tokenCount", members.size)
                .put("tokens", JSONArray(sorted.map { it.optString("symbol") }))
                .put("aggregateLiquidityUsd", members.sumOf { it.optDouble("liquidityUsd", 0.0) })
                .put("aggregateVolume24hUsd", members.sumOf { it.optDouble("volume24hUsd", 0.0) })
                .put("topSymbol", sorted.first().optString("symbol")) to sorted
        }.sortedByDescending { it.first.optDouble("aggregateVolume24hUsd") }

    private fun board(id: String): JSONObject {
        val (board, members) = boards().firstOrNull { it.first.optString("communityId") == id }
            ?: throw HttpError(404, "Community $id not found")
        return JSONObject(board.toString()).put("items", JSONArray(members.map(::row))).put("updatedAt", now())
    }

    private fun tokenBasic(token: JSONObject) = JSONObject()
        .put("mintAddress", token.optString("mint"))
        .put("name", token.optString("name"))
        .put("symbol", token.optString("symbol"))
        .put("imageUri", token.text("imageUrl"))
        .put("marketCap", token.optDouble("marketCap", 0.0))
        .put("volume24h", token.optDouble("volume24hUsd", 0.0))

    private fun search(q: String, limit: Int): JSONObject {
        val matches = tokens().filter {
            it.optString("symbol").contains(q, ignoreCase = true) || it.optString("name").contains(q, ignoreCase = true)
        }
        val tweets = posts().filter { it.optString("content").contains(q, ignoreCase = true) }.map {
            JSONObject().put("tweetId", it.optString("id")).put("content", it.optString("content"))
                .put("hasToken", it.optString("mint").isNotBlank())
        }
        return JSONObject().put("tokens", JSONArray(matches.take(limit).map(::tokenBasic)))
            .put("tweets", JSONArray(tweets.take(limit)))
    }

    private fun postPreview(post: JSONObject) = JSONObject()
        .put("authorName", post.optString("author"))
        .put("authorUsername", post.optString("author").lowercase())
        .put("content", post.optString("content"))

    private fun feedPost(post: JSONObject): JSONObject {
        val item = postPreview(post).put("postId", post.optString("id")).put("sourceUrl", post.optString("sourceUrl"))
        val mint = post.optString("mint")
        if (mint.isNotBlank()) {
            val token = token(mint)
            item.put("token", tokenBasic(token).put("price", token.optDouble("priceUsd")).put("holderCount", 0))
        }
        return item
    }

    /** Stands for a transaction: the request, Base64-encoded. */
    private fun transaction(path: String, request: JSONObject): String =
        Base64.getEncoder().encodeToString(JSONObject().put("path", path).put("request", request).toString().toByteArray())

    private fun create(body: JSONObject): JSONObject {
        if (body.optString("walletAddress").isBlank()) throw HttpError(400, "walletAddress is required")
        val link = body.optString("twitterLink")
        if (posts().none { it.optString("sourceUrl") == link }) throw HttpError(400, "Not a known X post: $link")
        return JSONObject().put("transaction", transaction("/create/meteora-pool/create", body))
    }

    /** Buy: SOL in, tokens out; sell the reverse. Impact is the trade's USD size against liquidity. */
    private fun quote(mint: String, type: String, amount: Double): Pair<JSONObject, Double> {
        val token = token(mint)
        val solPrice = data.getDouble("solPriceUsd")
        val tokenPrice = token.getDouble("priceUsd")
        val usd = if (type == "buy") amount * solPrice else amount * tokenPrice
        val output = if (type == "buy") usd / tokenPrice else usd / solPrice
        val quote = JSONObject().put("outputAmount", plain(output, 6))
        val liquidity = token.optDouble("liquidityUsd", 0.0)
        if (liquidity > 0) quote.put("priceImpact", plain(usd / liquidity * 100, 2))
        return quote to output
    }

    private fun plain(value: Double, scale: Int) =
        BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    private fun wallet(address: String) = data.optJSONObject("wallets")?.optJSONObject(address) ?: JSONObject()

    private fun prepareSwap(path: String, body: JSONObject): JSONObject {
        val buy = path.endsWith("buy")
        val mint = body.optString("tokenMint")
        val amount = body.getDouble("amount")
        val expected = quote(mint, if (buy) "buy" else "sell", amount).second
        val wallet = wallet(body.optString("walletAddress"))
        val held = if (buy) wallet.optDouble("sol", 0.0) else wallet.optJSONObject("tokens")?.optDouble(mint, 0.0) ?: 0.0
        if (held < amount) throw HttpError(400, "Insufficient ${if (buy) "SOL" else token(mint).optString("symbol")} balance")
        return JSONObject().put("transaction", transaction(path, body)).put("expectedOutput", expected)
    }

    private fun balance(address: String): JSONObject {
        val wallet = wallet(address)
        val held = wallet.optJSONObject("tokens") ?: JSONObject()
        val tokens = held.keys().asSequence().map { JSONObject().put("mintAddress", it).put("uiAmount", held.getDouble(it)) }
        return JSONObject().put("sol", wallet.optDouble("sol", 0.0)).put("tokens", JSONArray(tokens.toList()))
    }

    private fun trades(mint: String): List<JSONObject> =
        data.optJSONObject("trades")?.optJSONArray(mint)?.objects().orEmpty().sortedByDescending {
            val time = it.optString("timestamp")
            time.toLongOrNull() ?: Instant.parse(time).epochSecond
        }

    private fun pools(creator: String) = data.optJSONObject("creators")?.optJSONArray(creator)?.objects().orEmpty()

    private fun creatorPools(creator: String): JSONObject {
        val owned = pools(creator)
        val pools = owned.map { pool ->
            val token = tokens().firstOrNull { it.optString("mint") == pool.optString("baseMint") }
            JSONObject().put("poolAddress", pool.optString("poolAddress")).put("baseMint", pool.optString("baseMint"))
                .put("tokenName", token?.optString("name")).put("tokenSymbol", token?.optString("symbol"))
                .put("fees", JSONObject().put("creatorQuoteFee", pool.optString("creatorQuoteFee")))
        }
        val total = owned.fold(BigDecimal.ZERO) { sum, pool -> sum + BigDecimal(pool.optString("creatorQuoteFee", "0")) }
        return JSONObject().put("pools", JSONArray(pools)).put("totalFees", total.toPlainString())
    }

    private fun claim(body: JSONObject): JSONObject {
        val creator = body.optString("creator")
        val pool = body.optString("pool")
        if (pools(creator).none { it.optString("poolAddress") == pool }) {
            return JSONObject().put("success", false).put("error", "Pool $pool was not created by $creator")
        }
        return JSONObject().put("success", true).put("transaction", transaction("/create/meteora-pool/claim-creator-trading-fee2", body))
    }

    companion object {
        private val ROW_FIELDS = listOf(
            "mint", "symbol", "name", "priceUsd", "priceChange24h", "liquidityUsd", "volume24hUsd",
            "communityId", "communityUrl", "imageUrl", "pairAddress",
        )

        /** Loads [dataFile] and starts serving on a free loopback port. */
        fun start(dataFile: File) = StandInBackend(JSONObject(dataFile.readText()))
    }
}
