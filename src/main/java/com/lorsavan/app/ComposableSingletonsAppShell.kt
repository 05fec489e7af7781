package com.lorsavan.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

internal object ComposableSingletonsAppShellKt {
  /**
   * The tint replaces the drawable's colours with CmnTextSecondary; screen readers announce
   * contentDescription.
   */
  internal val xLogoIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_x_logo),
        contentDescription = "Open Commons on X",
        tint = CmnTextSecondary,
    )
  }
}
