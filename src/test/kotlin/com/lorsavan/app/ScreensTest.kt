package com.lorsavan.app

import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** One test for each job reached from MainActivity, with the error path its code checks. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * onNodeWithText needs exactly one match, so this fails for a label that also shows elsewhere,
     * such as Commons.
     */
    private fun tab(label: String) = rule.onNodeWithText(label).performClick()

    private fun connectWallet() {
        tab("Me")
        rule.onNodeWithText("Connect Wallet").performClick()
        // Waiting for Disconnect makes sure the connect has finished before the caller goes on.
        rule.waitForText("Disconnect")
    }

    @Test
    fun starredTokenIsOnTheWatchlistUntilUnstarred() {
        rule.waitForText("AAA")
        // Cards run by 24h volume, so AAA's star is the first.
        rule.onAllNodesWithContentDescription("Add to watchlist").onFirst().performClick()
        tab("Me")
        // The Me tab counts stars: the singular 1 star here, then 0 stars once the watchlist entry
        // is removed.
        rule.onNodeWithText("1 star").assertExists()
        rule.onNodeWithText("Watchlist").performClick()
        rule.waitForText("AAA")
        rule.onNodeWithContentDescription("Remove from watchlist").performClick()
        rule.onNodeWithText("No stars yet — star a token from any list").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("0 stars").assertExists()
    }

    @Test
    fun communitiesOpenTheirTokensAndMissingOnesSayNotFound() {
        tab("Communities")
        // In testData only c1111 has two tokens, AAA and BBB, so this row opens its board.
        rule.waitForText("2 tokens")
        rule.onNodeWithText("2 tokens").performClick()
        rule.waitForText("BBB")
        rule.onNodeWithText("AAA").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        // c2222 reports no X address.
        rule.onNodeWithText("1 token").performClick()
        rule.waitForText("Open X community")
        rule.onNodeWithText("Open X community").performClick()
        // testData gives c2222 a null communityUrl, so the X button cannot open anything and shows
        // a toast, which Robolectric's ShadowToast records.
        assertEquals("Could not open X", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithContentDescription("Back").performClick()
        // The snapshot changes under the cached boards: c2222 is gone.
        backend.restart(testData().replace("\"c2222\"", "null"))
        // The replace turns CCC's communityId into null, so the 1 token row still on screen now
        // names a community the restarted backend no longer has.
        rule.onNodeWithText("1 token").performClick()
        rule.waitForText("Community not found")
    }

    @Test
    fun searchShowsMatchesWithTheirFeedData() {
        tab("Search")
        // The Button role tells the Search button apart from the Search tab, which carries the
        // same text.
        val searchButton = hasText("Search") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        rule.onNode(searchButton).performClick()
        // With the field still empty, pressing Search leaves the Find a token text on screen.
        rule.onNodeWithText("Find a token").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("alp")
        rule.onNode(searchButton).performClick()
        // alp matches only Alpha; $2.50 is AAA's priceUsd of 2.5 in the two-decimal band of the
        // price formatter.
        rule.waitForText("Tokens (1)")
        rule.waitForText("$2.50")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("zzz")
        rule.onNode(searchButton).performClick()
        rule.waitForText("No tokens found for 'zzz'")
        // An older search answering after a newer one does not replace its results.
        val slow = SlowServer("""{"data": {"tokens": [{"mintAddress": "MintAAA111", "name": "Alpha", "symbol": "AAA"}]}}""")
        // Only one request should reach SlowServer: the property goes back to the normal backend
        // once that request has arrived.
        System.setProperty("commons.api", slow.baseUrl)
        rule.onNode(searchButton).performClick()
        // Blocks until SlowServer holds the alp search, so it is surely older than the bra search
        // that follows.
        slow.requested.await()
        System.setProperty("commons.api", backend.backend.baseUrl)
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("bra")
        rule.onNode(searchButton).performClick()
        rule.waitForText("Bravo")
        // Releasing the held request lets the stale Alpha answer arrive after Bravo is on screen;
        // the sleep and idle wait give it time to land before the checks.
        slow.close()
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onNodeWithText("Bravo").assertExists()
        rule.onNodeWithText("Alpha").assertDoesNotExist()
    }

    @Test
    fun createFetchesThePostAndSubmitsThroughTheWallet() {
        connectWallet()
        tab("Create")
        // No post in testData has this URL, so the parse request answers 404 and the screen shows
        // the API error.
        rule.onNode(hasSetTextAction()).performTextInput("https://x.com/nobody/status/9")
        rule.onNodeWithText("Fetch Post").performClick()
        rule.waitForText("API error 404", substring = true)
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("https://x.com/bob/status/2")
        rule.onNodeWithText("Fetch Post").performClick()
        // This URL is testData's second post, which has no mint, so its content appears in the
        // preview.
        rule.waitForText("Nothing minted yet")
        rule.onNodeWithText("Bob").assertExists()
        // Create takes the previewed post, not what the URL field holds since.
        rule.onNode(hasSetTextAction() and hasText("X post URL")).performTextClearance()
        rule.onNodeWithText("Create Token").performClick()
        rule.waitForText("Token creation submitted: ", substring = true)
    }

    @Test
    fun aboutOpensFromMeAndGoesBack() {
        tab("Me")
        rule.onNodeWithText("About & Methodology").performClick()
        rule.onNodeWithText("What Commons is").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Watchlist").assertExists()
    }

    @Test
    fun xButtonOpensTheXAddress() {
        rule.onNodeWithContentDescription("Open Commons on X").performClick()
        // Robolectric records the started intent instead of opening a browser, so the test can
        // read its action and data.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://x.com/example_project", intent.dataString)
    }
}

/** The Commons feed against a backend that is down at first. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val down = object : ExternalResource() {
        override fun before() {
            // Rules with a lower order start first, so this runs after BackendRule and overrides
            // its commons.api, and the activity's first feed load fails.
            System.setProperty("commons.api", "http://127.0.0.1:9/api")
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun failedFeedShowsTheErrorAndRetryBringsTheRows() {
        rule.waitForText("Retry")
        // Retry goes to whatever commons.api names at the time it is pressed.
        System.setProperty("commons.api", backend.backend.baseUrl)
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("AAA")
        rule.onNodeWithText("$2.50").assertExists()
        // $50.0K is AAA's liquidityUsd of 50000 in compact form.
        rule.onNodeWithText("$50.0K").assertExists()
    }
}
