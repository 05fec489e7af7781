/*
 * Holds one token's display row; price, change, liquidity and volume are nullable, so a missing
 * figure stays distinct from zero.
 */
package com.lorsavan.app

data class CommunityTokenRow(
    val mint: String,
    val symbol: String,
    val name: String,
    val priceUsd: Double?,
    val priceChange24h: Double?,
    val liquidityUsd: Double?,
    val volume24hUsd: Double?,
    val communityId: String?,
    val communityUrl: String?,
    val sharedCount: Int,
    val imageUrl: String?,
    val pairAddress: String?
)
