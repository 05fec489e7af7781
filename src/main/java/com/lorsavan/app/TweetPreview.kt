/*
 * Holds a tweet's author name, username and content, compared by value as a data class.
 */
package com.lorsavan.app

data class TweetPreview(
    val authorName: String,
    val authorUsername: String,
    val content: String
)
