package com.lorsavan.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ApiClient calls no screen test covers, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun feedJoinsPostsToTheirTokens() = runBlocking {
        val feed = ApiClient.getFeed()
        assertEquals(listOf("p1", "p2"), feed.map { it.id })
        assertEquals("AAA", feed[0].tokenSymbol)
        assertEquals(2.5, feed[0].price!!, 0.0)
        // A post without a token keeps the defaults.
        assertEquals("UNKNOWN", feed[1].tokenSymbol)
        assertEquals(null, feed[1].price)
    }

    @Test
    fun searchFindsTokensAndPosts() = runBlocking {
        val results = ApiClient.search("alpha")
        assertEquals(listOf("MintAAA111"), results.tokens.map { it.mintAddress })
        assertEquals(listOf(TweetResult("p1", "Alpha is here", true)), results.tweets)
    }

    @Test
    fun parseTweetReadsTheAuthorAndContent() = runBlocking {
        assertEquals(TweetPreview("Bob", "bob", "Nothing minted yet"), ApiClient.parseTweet("https://x.com/bob/status/2"))
    }

    @Test
    fun creatorPoolsCarryTheirTokensAndTotal() = runBlocking {
        val response = ApiClient.getPoolsByCreator(standInWallet)
        assertEquals(listOf(CreatorPool("PA", "MintAAA111", "Alpha", "AAA", "1500"), CreatorPool("PB", "MintBBB222", "Bravo", "BBB", "500")), response.pools)
        assertEquals("2000", response.totalFees)
    }

    @Test
    fun claimSucceedsOnlyForTheCreatorsOwnPool() = runBlocking {
        val own = ApiClient.claimCreatorTradingFee(standInWallet, standInWallet, "PA")
        assertTrue(own.success)
        assertNotNull(own.transaction)
        val other = ApiClient.claimCreatorTradingFee("SomeoneElse", "SomeoneElse", "PA")
        assertFalse(other.success)
        assertEquals(null, other.transaction)
        assertTrue(other.error!!.contains("not created by"))
    }

    @Test
    fun nonSuccessAnswersThrowWithTheStatus() = runBlocking {
        val error = runCatching { ApiClient.parseTweet("https://x.com/nobody/status/9") }.exceptionOrNull()
        assertTrue(error!!.message!!.startsWith("API error 404"))
    }
}
