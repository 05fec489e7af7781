package com.lorsavan.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun connectOnMe() {
        rule.onNodeWithText("Me").performClick()
        rule.onNodeWithText("Connect Wallet").performClick()
    }

    @Test
    fun connectShowsTheAddressAndDisconnectBringsConnectBack() {
        connectOnMe()
        rule.waitForText(standInWallet.shortAddress())
        rule.onNodeWithText("Stand-in wallet").assertExists()
        rule.onNodeWithText("Disconnect").performClick()
        rule.waitForText("Connect Wallet")
    }

    @Test
    fun declinedConnectReadsCancelled() {
        // Set after BackendRule has reset it and before the connect, so only this test's requests
        // are declined.
        MobileWalletAdapter.declineRequests = true
        connectOnMe()
        rule.waitForText("Connect cancelled")
        rule.onNodeWithText("Connect Wallet").assertExists()
    }

    @Test
    fun relaunchedActivityIsStillConnected() {
        connectOnMe()
        rule.waitForText(standInWallet.shortAddress())
        // recreate destroys and rebuilds MainActivity, so the address showing again without a new
        // connect means the connection survives the rebuild.
        rule.activityRule.scenario.recreate()
        rule.waitForText(standInWallet.shortAddress())
        rule.onNodeWithText("Connect Wallet").assertDoesNotExist()
    }
}
