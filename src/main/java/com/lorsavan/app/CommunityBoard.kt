/*
 * One community's token summary; the URL, aggregate liquidity, 24h volume and top symbol are
 * nullable, so they may be absent.
 */
package com.lorsavan.app

data class CommunityBoard(
    val communityId: String,
    val communityUrl: String?,
    val tokenCount: Int,
    val tokens: List<String>,
    val aggregateLiquidityUsd: Double?,
    val aggregateVolume24hUsd: Double?,
    val topSymbol: String?
)
