package com.lorsavan.app

/**
 * One X post from the feed with the token it names; token fields take ApiClient's defaults when
 * the post has no token.
 */
data class FeedItem(
    val id: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String?,
    val postContent: String,
    val mediaUrl: String?,
    val videoUrl: String?,
    val videoCoverUrl: String?,
    val sourceUrl: String?,
    val mintAddress: String,
    val tokenName: String,
    val tokenSymbol: String,
    val imageUri: String?,
    val price: Double?,
    val marketCap: Double,
    val volume24h: Double,
    val holderCount: Double
)
