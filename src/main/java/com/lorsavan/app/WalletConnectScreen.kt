/*
 * Shows the wallet-connect onboarding screen as one centered column: a circular icon badge, a
 * heading, a short explanatory paragraph, a full-width connect button and an optional error line.
 * The screen keeps no state of its own. It reads `connecting` and `error` from the `WalletState`
 * it is given and passes button clicks to `onConnect`. The caller must therefore recompose it with
 * an updated `WalletState` to change the button label or show an error.
 */
package com.lorsavan.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun WalletConnectScreen(walletState: WalletState, onConnect: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // `clip` comes before `background` so the fill is painted inside the circle rather than as
        // a square.
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(CircleShape)
                .background(DarkSurfaceHigh),
            contentAlignment = Alignment.Center
        ) {
            // A null `contentDescription` makes the icon decorative for accessibility services, so
            // the heading text carries the meaning.
            Icon(
                Icons.Default.AccountBalanceWallet,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = Accent
            )
        }
        Spacer(Modifier.height(24.dp))
        Text("Welcome to Commons", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Text(
            "Browse and trade Solana tokens by the X Communities they call home. " +
                "Your wallet signs every swap; the app never holds your keys.",
            color = TextMuted,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(Modifier.height(28.dp))
        // The button is disabled while `connecting` is true, so repeated taps cannot start a
        // second `onConnect` during an attempt.
        Button(
            onClick = onConnect,
            modifier = Modifier.fillMaxWidth(),
            enabled = !walletState.connecting
        ) {
            Text(if (walletState.connecting) "Connecting" else "Connect Wallet")
        }
        // The spacer sits inside `let`, so no gap is left below the button when `error` is null.
        walletState.error?.let {
            Spacer(Modifier.height(12.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }
    }
}
