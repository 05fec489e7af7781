/*
 * A Compose screen that turns an X post URL into a token-creation request signed by the user's
 * wallet. The Fetch button calls ApiClient.parseTweet in a coroutine and stores both the preview
 * and the URL it came from. Once a preview exists, an amount field and a Create button appear.
 * Create converts the SOL amount to lamports, asks ApiClient.createTokenFromTwitter for a
 * transaction, decodes it and passes it to walletController to sign and send. The loading flag is
 * shared by both buttons, so only one request runs at a time, and message shows the latest result
 * or error.
 */
package com.lorsavan.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun CreateScreen(
    wallet: WalletState,
    walletController: WalletController
) {
    // rememberSaveable keeps the typed URL and amount across activity recreation, such as
    // rotation; the plain remember values below reset, so the preview and message are lost then.
    var url by rememberSaveable { mutableStateOf("") }
    var amount by rememberSaveable { mutableStateOf("0.1") }
    // One flag serves both requests, which disables both buttons while either one is in flight.
    var loading by remember { mutableStateOf(false) }
    var tweet by remember { mutableStateOf<TweetPreview?>(null) }
    // The URL the shown preview was fetched from; Create uses it, not later edits to the field.
    var tweetUrl by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // Coroutines launched from this scope are tied to the composition and are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item { Text(text = "Create Media Token", fontWeight = FontWeight.Bold, fontSize = 22.sp) }
        item {
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(text = "X post URL") },
                singleLine = true
            )
        }
        item {
            Button(
                onClick = {
                    scope.launch {
                        loading = true
                        // Clears the previous result so a stale error is not shown beside a new
                        // request.
                        message = null
                        try {
                            // The URL is captured before the suspending call, so tweetUrl matches
                            // the preview even if the field is edited while the fetch runs.
                            val fetched = url
                            tweet = ApiClient.parseTweet(fetched)
                            tweetUrl = fetched
                        } catch (e: Throwable) {
                            // On failure the previous preview and tweetUrl stay as they were; only
                            // the message changes.
                            message = e.message ?: "Failed to fetch post"
                        }
                        // Reached after both success and failure, because the catch handles every
                        // Throwable.
                        loading = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading && url.isNotBlank()
            ) {
                Text(text = if (loading) "Fetching" else "Fetch Post")
            }
        }
        // The preview, amount field and Create button are emitted only after a fetch has
        // succeeded.
        tweet?.let { preview ->
            item {
                Card(
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = DarkSurface)
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(text = preview.authorName, fontWeight = FontWeight.Bold)
                        Text(text = "@${preview.authorUsername}", color = TextMuted)
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = preview.content)
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(text = "Initial buy amount SOL") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
            }
            item {
                Button(
                    onClick = {
                        scope.launch {
                            loading = true
                            message = null
                            // SOL to lamports; unparsable input falls back to "0"
                            val lamports = runCatching { (amount.toDouble() * 1_000_000_000.0).toLong().toString() }
                                .getOrDefault("0")
                            // Example: "0.1" becomes 0.1 × 1,000,000,000 = 100000000.0, which is
                            // sent as "100000000". toLong truncates any fraction of a lamport.
                            try {
                                // tweetUrl is used here, so an edited but unfetched URL in the
                                // field is not sent.
                                val response = ApiClient.createTokenFromTwitter(tweetUrl, wallet.publicKey, lamports)
                                val tx = decodeTransactionBytes(response.transaction)
                                // The signature returned by the wallet is shown shortened in the
                                // success message; any failure while requesting, decoding or
                                // signing lands in the catch below.
                                val signature = walletController.signAndSendTransaction(tx)
                                message = "Token creation submitted: ${signature.shortAddress()}"
                            } catch (e: Throwable) {
                                message = e.message ?: "Failed to create token"
                            }
                            loading = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading
                ) {
                    Text(text = if (loading) "Submitting" else "Create Token")
                }
            }
        }
        // The message is shown last in the list, below the preview and buttons.
        message?.let {
            item { Text(text = it, color = TextMuted) }
        }
    }
}
