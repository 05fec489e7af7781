package com.lorsavan.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shown while a connect request waits on the wallet app. */
@Composable
internal fun MwaClientUnavailableCallout() {
    CmnCallout(
        "Waiting for your wallet app. A Mobile Wallet Adapter wallet on this device must answer " +
            "the request; approve or decline it there.",
    )
}

/** What the wallet does for the app, shown at the foot of the Me tab. */
@Composable
internal fun MwaCapabilityCallout() {
    CmnCallout(
        "Your wallet signs and sends every transaction through Mobile Wallet Adapter. " +
            "Commons never holds your keys.",
    )
}

@Composable
private fun CmnCallout(text: String) {
    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CmnSurfaceContainer),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, CmnOutlineVariant),
    ) {
        Text(text, modifier = Modifier.padding(16.dp), color = CmnTextSecondary, fontSize = 13.sp)
    }
}
