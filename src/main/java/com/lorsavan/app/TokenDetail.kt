package com.lorsavan.app

/**
 * What the token detail screen shows. sourceUrl is what "View Source" opens; null hides it.
 */
data class TokenDetail(
    val mint: String,
    val symbol: String,
    val name: String,
    val imageUrl: String?,
    val priceUsd: Double?,
    val priceChange24h: Double?,
    val liquidityUsd: Double?,
    val volume24hUsd: Double?,
    val communityId: String?,
    val sourceUrl: String?
)

fun CommunityTokenRow.toTokenDetail() = TokenDetail(
    mint = mint,
    symbol = symbol,
    name = name,
    imageUrl = imageUrl,
    priceUsd = priceUsd,
    priceChange24h = priceChange24h,
    liquidityUsd = liquidityUsd,
    volume24hUsd = volume24hUsd,
    communityId = communityId,
    sourceUrl = communityUrl
)

/** A search hit carries no market data beyond volume, and no community. */
fun TokenBasic.toTokenDetail() = TokenDetail(
    mint = mintAddress,
    symbol = symbol,
    name = name,
    imageUrl = imageUri,
    priceUsd = null,
    priceChange24h = null,
    liquidityUsd = null,
    volume24hUsd = volume24h,
    communityId = null,
    sourceUrl = null
)
