/*
 * Pairs a community's summary board with its token rows and an updatedAt string.
 */
package com.lorsavan.app

data class CommunityBoardDetail(
    val board: CommunityBoard,
    val items: List<CommunityTokenRow>,
    val updatedAt: String
)
