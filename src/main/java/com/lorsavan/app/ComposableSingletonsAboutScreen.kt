/*
 * Builds the About screen's fixed content as composable lambdas held in one object, so each lambda
 * is created once and reused across recompositions. The sectionList lambda is the entry point: it
 * takes the PaddingValues given by its caller and lays out a LazyColumn of six items. These are an
 * emblem, four text sections drawn through CmnAboutSection, and a version footer. All items take
 * their colours from the shared Cmn colour values, so a palette change affects every item.
 */
package com.lorsavan.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsAboutScreenKt {
  /**
   * Each section is typed with a LazyItemScope receiver so it can be passed directly as
   * item(content = ...) in sectionList without a wrapping lambda.
   */
  internal val whatCommonsIs: @Composable LazyItemScope.() -> Unit = {
    CmnAboutSection(
        "What Commons is",
        "Commons is a desk for Solana tokens whose teams report an X Community " +
            "on their DexScreener profile. You can browse tokens by the community " +
            "they call home, watch the ones you care about, and trade them with your " +
            "own wallet. Commons is a software product \u2014 not a partnership with " +
            "X and not affiliated with any community.",
    )
  }

  internal val whatALinkProves: @Composable LazyItemScope.() -> Unit = {
    CmnAboutSection(
        "What a community link proves",
        "Community links are self-reported by the token team via its " +
            "DexScreener profile. Commons does not check them, and they can " +
            "change at any time. No follower or member counts are shown anywhere " +
            "in the app, because that data does not exist.",
    )
  }

  internal val tradingIsNonCustodial: @Composable LazyItemScope.() -> Unit = {
    CmnAboutSection(
        "Trading is non-custodial",
        "Quotes are estimates \u2014 not a commitment. When you trade, the " +
            "app asks the backend to prepare a Jupiter transaction and your wallet " +
            "signs and submits it. The app and its backend never hold your " +
            "keys and never sign for you.",
    )
  }

  internal val dataSources: @Composable LazyItemScope.() -> Unit = {
    CmnAboutSection(
        "Data sources",
        "Market data and community links: DexScreener public endpoints. " +
            "Swap routing: Jupiter. Wallet balances and transaction submission: " +
            "Solana RPC. Everything you see is live data \u2014 nothing in the app " +
            "is invented.",
    )
  }

  /**
   * The version text is a literal, so it must be edited by hand when the app version changes; the
   * 24.dp spacer below it leaves room after the last list item.
   */
  internal val versionFooter: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
    Text(
        text = "Commons 1.0.0",
        modifier = Modifier.fillMaxWidth(),
        color = CmnTextTertiary,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
    Spacer(modifier = Modifier.height(24.dp))
  }

  /**
   * Modifier order matters here: clip comes before background so the CmnSurface fill is circular,
   * and the 2.dp border is drawn on top along the same circle.
   */
  internal val emblem: @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
      // Emblem: a faint ring centred in a bordered circular disc.
      Box(
          modifier =
              Modifier.size(48.dp)
                  .clip(CircleShape)
                  .background(CmnSurface)
                  .border(2.dp, CmnPrimary, CircleShape),
          contentAlignment = Alignment.Center,
      ) {
        // The inner 20.dp box has a border but no background, so only a half-transparent ring
        // shows; the parent's contentAlignment centres it inside the 48.dp disc.
        Box(
            modifier =
                Modifier.size(20.dp).border(1.dp, CmnPrimary.copy(alpha = 0.5f), CircleShape),
        )
      }
    }
    Spacer(modifier = Modifier.height(12.dp))
  }

  /**
   * The caller's padding is applied before fillMaxSize, so the list fills only the area inside it;
   * contentPadding adds 16.dp inside the scrolling content, so that space scrolls with the items.
   */
  internal val sectionList: @Composable (PaddingValues) -> Unit = { padding ->
    LazyColumn(
        modifier = Modifier.padding(padding).fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
    ) {
      // These items have no keys, so they are identified by position; the call order is the
      // on-screen order.
      item(content = emblem)
      item(content = whatCommonsIs)
      item(content = whatALinkProves)
      item(content = tradingIsNonCustodial)
      item(content = dataSources)
      item(content = versionFooter)
    }
  }
}
