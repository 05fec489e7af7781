package com.lorsavan.app

/**
 * A search hit: no price or community, only what the search endpoint returns.
 */
data class TokenBasic(
    val mintAddress: String,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val marketCap: Double,
    val volume24h: Double
)
