/*
 * Pairs a tweet's id and content with a hasToken flag, compared by value.
 */
package com.lorsavan.app

data class TweetResult(
    val id: String,
    val content: String,
    val hasToken: Boolean
)
