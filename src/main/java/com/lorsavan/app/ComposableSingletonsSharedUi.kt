package com.lorsavan.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is built once and held here, so every use gets the same instance.
 */
internal object ComposableSingletonsSharedUi {
    val `lambda$-962575451`: @Composable RowScope.() -> Unit = @Composable {
        Text("Retry")
    }
    val `lambda$1970965246`: @Composable RowScope.() -> Unit = @Composable {
        Text("Retry")
    }
}
