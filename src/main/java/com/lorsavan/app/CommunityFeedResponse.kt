/*
 * Carries community token rows together with updatedAt and source strings.
 */
package com.lorsavan.app

data class CommunityFeedResponse(
    val items: List<CommunityTokenRow>,
    val updatedAt: String,
    val source: String
)
