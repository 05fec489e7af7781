/*
 * Wraps a list of community boards together with an updatedAt string.
 */
package com.lorsavan.app

data class CommunityBoardsResponse(
    val items: List<CommunityBoard>,
    val updatedAt: String
)
