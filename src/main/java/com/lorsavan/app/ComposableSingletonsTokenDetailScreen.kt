/*
 * Provides fixed composable lambdas for a token detail screen: a title, a back arrow, a
 * view-source label and a quote disclaimer. Each is built once as a property of an object, so
 * every caller reuses the same lambda instance.
 */
package com.lorsavan.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsTokenDetailScreen {
    val topBarTitle: @Composable () -> Unit = @Composable {
        Text("Token Details", color = RnText)
    }
    val backIcon: @Composable () -> Unit = @Composable {
        // "Back" is the content description read by accessibility services.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = RnText)
    }
    val viewSourceLabel: @Composable RowScope.() -> Unit = @Composable {
        // A null content description marks the icon as decorative, because the text beside it
        // already names the action.
        Icon(Icons.AutoMirrored.Filled.OpenInNew, null)
        Spacer(Modifier.width(8.dp))
        Text("View Source")
    }
    /**
     * The LazyItemScope receiver means it is meant to be emitted as a lazy list item.
     */
    val quoteDisclaimer: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            "Quotes are estimates — not a commitment",
            Modifier.padding(top = 2.dp, bottom = 16.dp),
            color = CmnTextTertiary,
            fontSize = 11.sp
        )
    }
}
