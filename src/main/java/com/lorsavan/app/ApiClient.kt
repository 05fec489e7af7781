/*
 * Wraps a JSON-over-HTTP backend as suspend functions that turn responses into the app's model
 * classes. Each public call switches to Dispatchers.IO. It then builds a path with URL-encoded
 * query values or a JSON body, and goes through getJson or postJson into request, which opens a
 * blocking HttpURLConnection and returns the parsed JSONObject. Parsing relies on org.json opt
 * lookups, so missing fields become defaults such as "Unknown", 0.0 or null (after blank
 * filtering) instead of throwing. No state is kept between calls, and the base URL is read again
 * on every request.
 */
package com.lorsavan.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    suspend fun getFeed(): List<FeedItem> = withContext(Dispatchers.IO) {
        val json = getJson("/feed?limit=20")
        // The data field may be a real array or a string holding serialized array JSON. Any other
        // type, or a missing field, yields an empty feed rather than an error.
        val items = when (val data = json.opt("data")) {
            is JSONArray -> data
            is String -> JSONArray(data)
            else -> JSONArray()
        }
        // getJSONObject throws JSONException if any element is not an object, so one malformed
        // entry fails the whole feed.
        List(items.length()) { index ->
            items.getJSONObject(index).toFeedItem()
        }
    }

    suspend fun search(query: String): SearchResults = withContext(Dispatchers.IO) {
        // Encoding stops characters such as & or # from splitting the query, and spaces become +.
        // For example, "sol dog" is sent as "sol+dog".
        val encoded = URLEncoder.encode(query, "UTF-8")
        val data = getJson("/search?q=$encoded&type=all&limit=20").optJSONObject("data") ?: JSONObject()
        // A missing tokens array and a missing tweets array each fall back to an empty list on
        // their own, so a reply carrying only one kind still parses.
        val tokens = data.optJSONArray("tokens") ?: JSONArray()
        val tweets = data.optJSONArray("tweets") ?: JSONArray()
        SearchResults(
            tokens = List(tokens.length()) { index -> tokens.getJSONObject(index).toTokenBasic() },
            tweets = List(tweets.length()) { index ->
                tweets.getJSONObject(index).let {
                    TweetResult(
                        id = it.optString("tweetId", index.toString()),
                        content = it.optString("content"),
                        hasToken = it.optBoolean("hasToken")
                    )
                }
            }
        )
    }

    suspend fun parseTweet(url: String): TweetPreview = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(url, "UTF-8")
        // If there is no data object, the top-level object is read instead, so both wrapped and
        // flat replies parse.
        val data = getJson("/twitter/parse?url=$encoded").run { optJSONObject("data") ?: this }
        TweetPreview(
            authorName = data.optString("authorName", "Unknown"),
            authorUsername = data.optString("authorUsername", "unknown"),
            content = data.optString("content")
        )
    }

    suspend fun createTokenFromTwitter(twitterLink: String, walletAddress: String, buyAmount: String): CreationResponse =
        withContext(Dispatchers.IO) {
            val body = JSONObject()
                .put("twitterLink", twitterLink)
                .put("walletAddress", walletAddress)
                .put("buyAmount", buyAmount)
            val data = payloadObject(postJson("/create/meteora-pool/create", body))
            // Only the transaction string is read from the reply, and it is empty when the field
            // is absent.
            CreationResponse(transaction = data.optString("transaction"))
        }

    /**
     * Buy and sell share prepareSwap and differ only in the endpoint.
     */
    suspend fun prepareBuy(walletAddress: String, amount: Double, tokenMint: String): SwapPreparation =
        prepareSwap("/swap/prepare-buy", walletAddress, amount, tokenMint)

    suspend fun prepareSell(walletAddress: String, amount: Double, tokenMint: String): SwapPreparation =
        prepareSwap("/swap/prepare-sell", walletAddress, amount, tokenMint)

    suspend fun getSwapQuote(tokenMint: String, type: String, amount: Double): SwapQuote =
        withContext(Dispatchers.IO) {
            // Only tokenMint is URL-encoded. amount uses Kotlin's Double formatting, so 1.5
            // becomes "1.5" and 0.0001 becomes "1.0E-4".
            val data = payloadObject(getJson("/swap/quote?tokenMint=${URLEncoder.encode(tokenMint, "UTF-8")}&type=$type&amount=$amount"))
            SwapQuote(
                outputAmount = data.optString("outputAmount", "0.00"),
                priceImpact = data.optString("priceImpact").takeIf { it.isNotBlank() }
            )
        }

    suspend fun getWalletBalance(walletAddress: String, tokenMint: String): WalletBalance =
        withContext(Dispatchers.IO) {
            val data = payloadObject(
                getJson("/wallet/balance?walletAddress=${URLEncoder.encode(walletAddress, "UTF-8")}&tokenMint=${URLEncoder.encode(tokenMint, "UTF-8")}")
            )
            // Scans the tokens array for the entry whose mintAddress equals the requested mint.
            // return@let leaves the lambda with that entry's uiAmount at the first match.
            val tokenBalance = data.optJSONArray("tokens")?.let { tokens ->
                for (index in 0 until tokens.length()) {
                    val token = tokens.getJSONObject(index)
                    if (token.optString("mintAddress") == tokenMint) {
                        return@let token.optDouble("uiAmount", 0.0)
                    }
                }
                // No match counts as a zero balance, and so does a missing tokens array through
                // the elvis below.
                0.0
            } ?: 0.0
            WalletBalance(data.optDouble("sol", 0.0), tokenBalance)
        }

    suspend fun getRecentTrades(address: String, limit: Int): List<Trade> = withContext(Dispatchers.IO) {
        val data = payloadObject(
            getJson("/birdeye/solana/${URLEncoder.encode(address, "UTF-8")}/recent-trades?limit=$limit")
        )
        val trades = data.optJSONArray("trades") ?: JSONArray()
        List(trades.length()) { index ->
            trades.getJSONObject(index).let {
                Trade(
                    type = it.optString("type"),
                    amount = it.optDouble("amount", 0.0),
                    price = it.optDouble("price", 0.0),
                    timestamp = formatTradeTime(it.optString("timestamp"))
                )
            }
        }
    }

    // ── Creator claim ──────────────────────────────────────────────────────

    suspend fun claimCreatorTradingFee(
        creator: String,
        payer: String,
        pool: String
    ): ClaimFeeResponse = withContext(Dispatchers.IO) {
        // Both maximums are the u64 maximum value
        val body = JSONObject()
            .put("creator", creator)
            .put("payer", payer)
            .put("pool", pool)
            .put("maxBaseAmount", "18446744073709551615")
            .put("maxQuoteAmount", "18446744073709551615")

        // The maximums are sent as strings because the value is larger than Long.MAX_VALUE and
        // cannot be held in a Kotlin Long.
        val data = payloadObject(postJson("/create/meteora-pool/claim-creator-trading-fee2", body))
        ClaimFeeResponse(
            success = data.optBoolean("success", true),
            transaction = data.optString("transaction").takeIf { it.isNotBlank() },
            error = data.optString("error").takeIf { it.isNotBlank() }
        )
    }

    suspend fun getPoolsByCreator(walletAddress: String): CreatorPoolsResponse =
        withContext(Dispatchers.IO) {
            val encoded = URLEncoder.encode(walletAddress, "UTF-8")
            val json = getJson("/create/meteora-pool/get-pools-fees-by-creator?creator=$encoded")
            // Same fallback as parseTweet: with no data wrapper, the top-level object is read.
            val data = json.optJSONObject("data") ?: json

            val poolsArray = data.optJSONArray("pools") ?: JSONArray()
            val pools = List(poolsArray.length()) { i ->
                poolsArray.getJSONObject(i).let { pool ->
                    val fees = pool.optJSONObject("fees") ?: JSONObject()
                    CreatorPool(
                        poolAddress = pool.optString("poolAddress"),
                        baseMint = pool.optString("baseMint"),
                        tokenName = pool.optString("tokenName").takeIf { it.isNotBlank() },
                        tokenSymbol = pool.optString("tokenSymbol").takeIf { it.isNotBlank() },
                        creatorQuoteFee = fees.optString("creatorQuoteFee", "0")
                    )
                }
            }

            CreatorPoolsResponse(
                pools = pools,
                totalFees = data.optString("totalFees", "0")
            )
        }

    private suspend fun prepareSwap(endpoint: String, walletAddress: String, amount: Double, tokenMint: String): SwapPreparation =
        withContext(Dispatchers.IO) {
            // amount is sent as a JSON number, unlike buyAmount in createTokenFromTwitter, which
            // is sent as a string.
            val body = JSONObject()
                .put("walletAddress", walletAddress)
                .put("amount", amount)
                .put("tokenMint", tokenMint)
            val data = payloadObject(postJson(endpoint, body))
            SwapPreparation(data.optString("transaction"), data.optNullableDouble("expectedOutput"))
        }

    private fun JSONObject.toFeedItem(): FeedItem {
        val token = optJSONObject("token") ?: JSONObject()
        // The id falls back to the token's mintAddress when postId is missing, and is empty if
        // both are missing. Blank optional strings become null. Among the numeric fields only
        // price goes through optNullableDouble, while marketCap, volume24h and holderCount default
        // to 0.0.
        return FeedItem(
            id = optString("postId", token.optString("mintAddress")),
            authorName = optString("authorName", "Unknown"),
            authorUsername = optString("authorUsername", "unknown"),
            authorAvatar = optString("authorAvatar").takeIf { it.isNotBlank() },
            postContent = optString("content"),
            mediaUrl = optString("mediaUrl").takeIf { it.isNotBlank() },
            videoUrl = optString("videoUrl").takeIf { it.isNotBlank() },
            videoCoverUrl = optString("videoCoverUrl").takeIf { it.isNotBlank() },
            sourceUrl = optString("sourceUrl").takeIf { it.isNotBlank() },
            mintAddress = token.optString("mintAddress"),
            tokenName = token.optString("name", "Unknown Token"),
            tokenSymbol = token.optString("symbol", "UNKNOWN"),
            imageUri = token.optString("imageUri").takeIf { it.isNotBlank() },
            price = token.optNullableDouble("price"),
            marketCap = token.optDouble("marketCap", 0.0),
            volume24h = token.optDouble("volume24h", 0.0),
            holderCount = token.optDouble("holderCount", 0.0)
        )
    }

    private fun JSONObject.toTokenBasic() = TokenBasic(
        mintAddress = optString("mintAddress"),
        name = optString("name", "Unknown Token"),
        symbol = optString("symbol", "UNKNOWN"),
        imageUri = optString("imageUri").takeIf { it.isNotBlank() },
        marketCap = optDouble("marketCap", 0.0),
        volume24h = optDouble("volume24h", 0.0)
    )

    // ── Communities ────────────────────────────────────────────────────────

    suspend fun getCommunitiesFeed(limit: Int = 30, includeUnlinked: Boolean = false): CommunityFeedResponse = withContext(Dispatchers.IO) {
        // Int and Boolean values render directly, so the defaults give
        // ?limit=30&includeUnlinked=false.
        val path = "/communities/feed?limit=$limit&includeUnlinked=$includeUnlinked"
        val json = getJson(path)
        // The community endpoints read items and updatedAt from the top-level object, not from a
        // data wrapper.
        val arr = json.optJSONArray("items") ?: JSONArray()
        val items = List(arr.length()) { i -> arr.getJSONObject(i).toCommunityTokenRow() }
        CommunityFeedResponse(items = items, updatedAt = json.optString("updatedAt"), source = json.optString("source"))
    }

    suspend fun getCommunitiesBoards(): CommunityBoardsResponse = withContext(Dispatchers.IO) {
        val json = getJson("/communities/boards")
        val arr = json.optJSONArray("items") ?: JSONArray()
        val items = List(arr.length()) { i -> arr.getJSONObject(i).toCommunityBoard() }
        CommunityBoardsResponse(items = items, updatedAt = json.optString("updatedAt"))
    }

    suspend fun getCommunityBoard(communityId: String): CommunityBoardDetail = withContext(Dispatchers.IO) {
        val encoded = URLEncoder.encode(communityId, "UTF-8")
        val json = getJson("/communities/boards/$encoded")
        val tokensArr = json.optJSONArray("items") ?: JSONArray()
        // The board fields and the token rows come from the same top-level object, so one reply
        // fills both.
        val board = json.toCommunityBoard()
        val tokens = List(tokensArr.length()) { i -> tokensArr.getJSONObject(i).toCommunityTokenRow() }
        CommunityBoardDetail(board = board, items = tokens, updatedAt = json.optString("updatedAt"))
    }

    private fun JSONObject.toCommunityTokenRow() = CommunityTokenRow(
        mint = optString("mint"),
        symbol = optString("symbol"),
        name = optString("name"),
        priceUsd = optNullableDouble("priceUsd"),
        priceChange24h = optNullableDouble("priceChange24h"),
        liquidityUsd = optNullableDouble("liquidityUsd"),
        volume24hUsd = optNullableDouble("volume24hUsd"),
        communityId = optNullableString("communityId"),
        communityUrl = optNullableString("communityUrl"),
        sharedCount = optInt("sharedCount", 0),
        imageUrl = optNullableString("imageUrl"),
        pairAddress = optNullableString("pairAddress")
    )

    private fun JSONObject.toCommunityBoard() = CommunityBoard(
        communityId = optString("communityId"),
        communityUrl = optNullableString("communityUrl"),
        tokenCount = optInt("tokenCount", 0),
        tokens = optJSONArray("tokens")?.let { arr -> List(arr.length()) { i -> arr.optString(i) } } ?: emptyList(),
        aggregateLiquidityUsd = optNullableDouble("aggregateLiquidityUsd"),
        aggregateVolume24hUsd = optNullableDouble("aggregateVolume24hUsd"),
        topSymbol = optNullableString("topSymbol")
    )

    /**
     * Every public call goes through these two helpers into request.
     */
    private fun getJson(path: String) = request(path, "GET", null)
    private fun postJson(path: String, body: JSONObject) = request(path, "POST", body)

    // Sends a JSON request; non-2xx responses throw with the response body in the message
    private fun request(path: String, method: String, body: JSONObject?): JSONObject {
        // The base comes from the commons.api system property, with the built-in default when it
        // is unset. path is appended unchanged, so it must start with "/".
        val endpoint = (System.getProperty("commons.api") ?: "https://backend.example/api") + path
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", "YOUR_API_KEY")
            // Timeouts are in milliseconds: 15 s to connect and 20 s per read. When one expires,
            // SocketTimeoutException reaches the suspend caller.
            connectTimeout = 15_000
            readTimeout = 20_000
            if (body != null) {
                doOutput = true
                // doOutput must be set before outputStream is used. The body is encoded by
                // Kotlin's toByteArray, which defaults to UTF-8.
                outputStream.use { it.write(body.toString().toByteArray()) }
            }
        }

        // Reading responseCode sends the request if needed and blocks until the status line
        // arrives.
        val status = connection.responseCode
        // errorStream can be null when there is no error body, so the safe calls leave text empty.
        val stream = if (status in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // error throws IllegalStateException. For example, a 404 with body {"msg":"x"} gives the
        // message "API error 404 at <endpoint>: {"msg":"x"}".
        if (status !in 200..299) error("API error $status at $endpoint: $text")
        // An empty 2xx body, such as a 204, becomes an empty object, so callers' opt lookups
        // return their defaults. A top-level JSON array instead throws JSONException.
        return if (text.isBlank()) JSONObject() else JSONObject(text)
    }
}
