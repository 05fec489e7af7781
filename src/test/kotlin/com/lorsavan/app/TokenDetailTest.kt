package com.lorsavan.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenDetailTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** Opens AAA from the Commons feed and connects the wallet there. */
    private fun openAaaConnected() {
        rule.waitForText("AAA")
        rule.onNodeWithText("AAA").performClick()
        rule.onNodeWithText("Token Details").assertExists()
        rule.onNodeWithText("Connect Wallet").performClick()
        rule.waitForText("Balance: 2 SOL · 100 AAA")
    }

    @Test
    fun buyQuotesThenSignsWithTheWallet() {
        openAaaConnected()
        rule.onNode(hasSetTextAction()).performTextInput("1")
        // 1 SOL at $100 buys 40 AAA at $2.50; $100 against $50K liquidity is a 0.2% impact.
        rule.waitForText("You receive ≈ 40 AAA")
        rule.onNodeWithText("Price impact 0.2%").assertExists()
        rule.onNodeWithText("Buy AAA").performClick()
        rule.waitForText("Buy submitted")
        // Prepares the same buy again through ApiClient to get the transaction text; this relies
        // on the same wallet, amount and mint giving the same transaction.
        val transaction = runBlocking { ApiClient.prepareBuy(standInWallet, 1.0, "MintAAA111").transaction }
        // The test expects the wallet's signature to be the SHA-512 of the decoded transaction
        // bytes, shown on screen only in short form.
        val signature = MessageDigest.getInstance("SHA-512").digest(decodeTransactionBytes(transaction))
        rule.onNodeWithText("Signature ${Base58Codec.encode(signature).shortAddress()}").assertExists()
    }

    @Test
    fun sellBeyondTheWalletShowsTheFailure() {
        openAaaConnected()
        rule.onNodeWithText("Sell").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("500")
        // 500 AAA at $2.50 is $1250, or 12.5 SOL at $100; the wallet holds only 100 AAA, so the
        // prepared sell fails with 400.
        rule.waitForText("You receive ≈ 12.5 SOL")
        rule.onNodeWithText("Sell AAA").performClick()
        rule.waitForText("Sell failed")
        rule.onNodeWithText("API error 400", substring = true).assertExists()
        rule.onNodeWithText("Insufficient AAA balance", substring = true).assertExists()
    }

    @Test
    fun tradeButtonWaitsForAPositiveAmount() {
        openAaaConnected()
        rule.onNodeWithText("Buy AAA").assertIsNotEnabled()
        // 0 keeps the button disabled and shows no quote; performTextInput appends, so typing .5
        // next makes the field 0.5.
        rule.onNode(hasSetTextAction()).performTextInput("0")
        rule.onNodeWithText("Buy AAA").assertIsNotEnabled()
        rule.onNodeWithText("You receive", substring = true).assertDoesNotExist()
        rule.onNode(hasSetTextAction()).performTextInput(".5")
        rule.onNodeWithText("Buy AAA").assertIsEnabled()
    }
}
