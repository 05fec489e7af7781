/*
 * Builds the app's root Compose UI. CommonsApp loads the wallet once through WalletController and
 * keeps a few navigation flags. On each recomposition it shows exactly one screen, checking the
 * flags in a fixed order: token detail, community detail, watchlist, about, then the tabbed
 * MainShell. Child screens never navigate on their own; they call lambdas that set or clear these
 * flags, and clearing a flag on back falls through to the next screen in that order. MainShell
 * draws the top bar, one bottom-navigation item per MainTab and the selected tab's content,
 * keeping each tab's saved state under its own key and sharing one CommonsSessionCache across
 * tabs.
 */
package com.lorsavan.app

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CommonsApp(
    walletController: WalletController
) {
    CommonsTheme {
        Surface(
            color = CmnBackground
        ) {
            // remember runs walletController.load() only on first composition, and load() runs
            // again whenever this composition is recreated. Later wallet changes come in through
            // the onWalletChanged lambdas from the token detail and Me screens, which write here
            // so every screen reading activeWallet.value gets the new WalletState.
            val activeWallet = remember {
                mutableStateOf(walletController.load())
            }

            // Only the selected tab uses rememberSaveable, so it survives recreation while the
            // overlay flags below reset to closed; a recreated UI lands on the same tab with no
            // detail screen open.
            var selectedTab by rememberSaveable {
                mutableStateOf(
                    MainTab.Commons
                )
            }

            // A non-null token outranks every other overlay, so a token opened from the community
            // detail or watchlist stacks on top of it. Back clears only selectedToken, which
            // returns to that community or watchlist because its own flag is still set.
            var selectedToken by remember {
                mutableStateOf<TokenDetail?>(null)
            }
            var selectedCommunity by remember {
                mutableStateOf<String?>(null)
            }
            var watchlistOpen by remember {
                mutableStateOf(false)
            }
            var aboutOpen by remember {
                mutableStateOf(false)
            }
            // Created here rather than inside MainShell, so it outlives MainShell while an overlay
            // is shown and restores each tab's saved state when the shell comes back.
            val tabStateHolder = rememberSaveableStateHolder()
            // Plain remember keeps one cache for as long as this composition lives, shared by the
            // Commons, Communities and Search tabs; it is not saved across recreation.
            val sessionCache = remember { CommonsSessionCache() }

            // The !! is needed because a delegated var cannot be smart-cast after the null check;
            // it holds only because the read happens inside the branch that just checked it.
            if (selectedToken != null) {
                TokenDetailRoute(
                    walletState = activeWallet.value,
                    walletController = walletController,
                    token = selectedToken!!,
                    onBack = {
                        selectedToken = null
                    },
                    onWalletChanged = { walletState ->
                        activeWallet.value = walletState
                    }
                ).Content()
            } else if (selectedCommunity != null) {
                // Opening a token from here sets selectedToken without clearing selectedCommunity,
                // which is what lets back return to this community.
                CommunityDetailRoute(
                    communityId = selectedCommunity!!,
                    onBack = {
                        selectedCommunity = null
                    },
                    onOpenToken = { token ->
                        selectedToken = token
                    }
                ).Content()
            } else if (watchlistOpen) {
                // Like the community route, opening a token leaves watchlistOpen set so back from
                // the token lands here again.
                WatchlistScreen(
                    onBack = {
                        watchlistOpen = false
                    },
                    onOpenToken = { token ->
                        selectedToken = token
                    }
                )
            } else if (aboutOpen) {
                AboutScreen(
                    onBack = {
                        aboutOpen = false
                    }
                )
            } else {
                // Reached only when no overlay is open; every overlay is opened through one of the
                // lambdas passed here.
                MainShell(
                    selectedTab = selectedTab,
                    onSelectTab = { tab ->
                        selectedTab = tab
                    },
                    wallet = activeWallet.value,
                    walletController = walletController,
                    onWalletChanged = { wallet ->
                        activeWallet.value = wallet
                    },
                    onOpenToken = { token ->
                        selectedToken = token
                    },
                    onOpenCommunity = { communityId ->
                        selectedCommunity = communityId
                    },
                    onOpenWatchlist = {
                        watchlistOpen = true
                    },
                    onOpenAbout = {
                        aboutOpen = true
                    },
                    tabStateHolder = tabStateHolder,
                    sessionCache = sessionCache
                )
            }
        }
    }
}

/**
 * The selected tab's icon. The when has no else, so adding a MainTab entry will not compile until
 * this function and outlinedIcon map it.
 */
private fun MainTab.filledIcon(): ImageVector {
    return when (this) {
        MainTab.Commons      -> Icons.Filled.Home
        MainTab.Communities  -> Icons.Filled.Groups
        MainTab.Search       -> Icons.Filled.Search
        MainTab.Create       -> Icons.Filled.Add
        MainTab.Me           -> Icons.Filled.Person
    }
}

/**
 * Icon for unselected tabs; it must list the same entries as filledIcon.
 */
private fun MainTab.outlinedIcon(): ImageVector {
    return when (this) {
        MainTab.Commons      -> Icons.Outlined.Home
        MainTab.Communities  -> Icons.Outlined.Groups
        MainTab.Search       -> Icons.Outlined.Search
        MainTab.Create       -> Icons.Outlined.Add
        MainTab.Me           -> Icons.Outlined.Person
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShell(
    selectedTab: MainTab,
    onSelectTab: (MainTab) -> Unit,
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onOpenToken: (TokenDetail) -> Unit,
    onOpenCommunity: (String) -> Unit,
    onOpenWatchlist: () -> Unit,
    onOpenAbout: () -> Unit,
    tabStateHolder: SaveableStateHolder,
    sessionCache: CommonsSessionCache
) {
    // Read during composition because the click handler below is not composable and cannot read
    // LocalContext itself.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = selectedTab.label,
                            color = CmnTextPrimary,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The subtitle appears only on the Commons tab; other tabs show just their
                        // label.
                        if (selectedTab == MainTab.Commons) {
                            Text(
                                text = "Every token has a home.",
                                color = CmnTextSecondary,
                                fontSize = 12.sp
                            )
                        }
                    }
                },
                actions = {
                    IconButton(
                        onClick = {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://x.com/example_project")
                            )
                            context.startActivity(intent)
                        },
                        content = ComposableSingletonsAppShellKt.xLogoIcon
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = CmnBackground
                )
            )
        },
        bottomBar = {
            Column {
                // Drawn in the same Column just above the bar, so it stays attached to the
                // navigation bar.
                CmnNavBarTopBorder()
                NavigationBar(
                    containerColor = CmnNavBar,
                    tonalElevation = 0.dp
                ) {
                    // One item per MainTab entry in declaration order, so reordering the enum
                    // reorders the bar. Clicking only reports the tab to onSelectTab; the
                    // selection itself lives in CommonsApp.
                    MainTab.entries.forEach { tab ->
                        val isSelected = selectedTab == tab
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = { onSelectTab(tab) },
                            icon = {
                                Icon(
                                    imageVector = if (isSelected) tab.filledIcon() else tab.outlinedIcon(),
                                    contentDescription = tab.label
                                )
                            },
                            label = {
                                Text(
                                    text = tab.label,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = CmnPrimary,
                                selectedTextColor = CmnPrimary,
                                indicatorColor = CmnSurfaceHigh,
                                unselectedIconColor = CmnTextTertiary,
                                unselectedTextColor = CmnTextTertiary
                            )
                        )
                    }
                }
            }
        },
        containerColor = CmnBackground
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
        ) {
            // The key is the enum entry's name, so each tab's rememberSaveable state is stored
            // apart. Switching tabs removes the old tab's content but the holder keeps its state;
            // renaming an entry changes its key and loses what was saved under the old name.
            tabStateHolder.SaveableStateProvider(selectedTab.name) {
                when (selectedTab) {
                    MainTab.Commons -> CommonsTabScreen(
                        onOpenToken = onOpenToken,
                        sessionCache = sessionCache
                    ).Content()

                    MainTab.Communities -> CommunitiesTabScreen(
                        onOpenCommunity = onOpenCommunity,
                        cache = sessionCache
                    ).Content()

                    MainTab.Search -> SearchTabScreen(
                        onOpenToken = onOpenToken,
                        cache = sessionCache
                    ).Content()

                    // Create receives the wallet and controller but no onWalletChanged lambda, so
                    // it has no path here to update activeWallet.
                    MainTab.Create -> CreateTabScreen(wallet, walletController).Content()

                    // The Me tab is the only tab given onWalletChanged and the watchlist and about
                    // openers.
                    MainTab.Me -> MeTabScreen(
                        walletState = wallet,
                        walletController = walletController,
                        onWalletChanged = onWalletChanged,
                        onOpenWatchlist = onOpenWatchlist,
                        onOpenAbout = onOpenAbout
                    ).Content()
                }
            }
        }
    }
}
