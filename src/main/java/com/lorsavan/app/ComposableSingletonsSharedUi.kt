/*
 * Stores one reusable composable lambda that draws a Retry label.
 */
package com.lorsavan.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSharedUi {
    /**
     * The RowScope receiver lets it fill row-based content slots.
     */
    val retryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text("Retry")
    }
}
