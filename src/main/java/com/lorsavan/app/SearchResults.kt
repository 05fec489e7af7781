package com.lorsavan.app

/**
 * Tokens and posts from one search; either list may be empty.
 */
data class SearchResults(
    val tokens: List<TokenBasic>,
    val tweets: List<TweetResult>
)
