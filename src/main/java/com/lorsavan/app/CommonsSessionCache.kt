package com.lorsavan.app

/**
 * Lives for one CommonsApp composition; tabs seed from it and write back after each load.
 */
class CommonsSessionCache(
    var feedItems: List<CommunityTokenRow> = emptyList(),
    var feedUpdatedAt: String? = null,
    var boardItems: List<CommunityBoard> = emptyList(),
    var boardsUpdatedAt: String? = null,
    var searchFeedRows: Map<String, CommunityTokenRow> = emptyMap()
)
