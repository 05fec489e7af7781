package com.lorsavan.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnCommonsWithFiveTabs() {
        rule.onNodeWithText("Every token has a home.").assertExists()
        // The Commons label is both the title and its tab.
        rule.onAllNodesWithText("Commons").assertCountEquals(2)
        // Commons stays out of this loop because onNodeWithText fails when a text has two matches.
        for (tab in listOf("Communities", "Search", "Create", "Me")) rule.onNodeWithText(tab).assertExists()
        rule.onNodeWithText("Me").performClick()
        rule.onNodeWithText("Watchlist").assertExists()
    }
}
