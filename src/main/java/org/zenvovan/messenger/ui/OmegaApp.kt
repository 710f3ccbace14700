package org.zenvovan.messenger.ui

import android.content.Intent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import org.zenvovan.messenger.R
import org.zenvovan.messenger.feature.rooms.RoomsScreen
import org.zenvovan.messenger.feature.trollbox.TrollboxScreen
import org.zenvovan.messenger.ui.common.LoadingView
import org.zenvovan.messenger.ui.common.ScreenState
import org.zenvovan.messenger.ui.directory.DirectoryScreen
import org.zenvovan.messenger.ui.dm.DMScreen
import org.zenvovan.messenger.ui.dm.DM_ROUTE_PATTERN
import org.zenvovan.messenger.ui.dm.DM_TAB_NAV_ARG
import org.zenvovan.messenger.ui.dm.dmRoute
import org.zenvovan.messenger.ui.marketplace.MarketplaceScreen
import org.zenvovan.messenger.ui.navigation.AppDestination
import org.zenvovan.messenger.ui.navigation.RootDestination
import org.zenvovan.messenger.ui.navigation.parseAppDestination
import org.zenvovan.messenger.ui.settings.SettingsScreen
import org.zenvovan.messenger.ui.startup.AccessModeChoiceScreen
import org.zenvovan.messenger.ui.startup.AccessModeViewModel
import org.zenvovan.messenger.ui.theme.LocalOmegaColors
import org.zenvovan.messenger.ui.wallet.WalletScreen

/**
 * The app shell. Until an access mode is saved it shows the first-start choice; after that the
 * six root tabs and Settings. [launchIntent]'s data is parsed as an omega://app deep link each
 * time the intent changes.
 */
@Composable
fun OmegaApp(launchIntent: Intent?) {
    val accessModeViewModel: AccessModeViewModel = hiltViewModel()
    val accessMode by accessModeViewModel.accessMode.collectAsStateWithLifecycle()
    when (val state = accessMode) {
        is ScreenState.Ready -> if (state.data == null) {
            AccessModeChoiceScreen(onChoose = accessModeViewModel::chooseAccessMode)
        } else {
            OmegaTabs(launchIntent = launchIntent)
        }
        // Loading until the saved mode is read; the view model never reports Error.
        else -> LoadingView(modifier = Modifier.fillMaxSize(), message = "Loading…")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OmegaTabs(launchIntent: Intent?) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val inSettings = currentRoute == AppDestination.Settings
    val currentRoot = RootDestination.fromRoute(currentRoute)
    val colors = LocalOmegaColors.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (inSettings) "Settings" else stringResource(R.string.app_name)) },
                navigationIcon = {
                    if (inSettings) {
                        IconButton(
                            onClick = { navController.popBackStack() },
                            modifier = Modifier.semantics { contentDescription = "Back" },
                            content = backIcon,
                        )
                    }
                },
                actions = {
                    if (!inSettings) {
                        IconButton(
                            onClick = {
                                navController.navigate(AppDestination.Settings) { launchSingleTop = true }
                            },
                            modifier = Modifier.semantics { contentDescription = "Settings" },
                            content = settingsIcon,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.navBg,
                    titleContentColor = colors.text,
                    navigationIconContentColor = colors.text,
                    actionIconContentColor = colors.text,
                ),
            )
        },
        bottomBar = {
            NavigationBar(containerColor = colors.navBg) {
                RootDestination.entries.forEach { root ->
                    NavigationBarItem(
                        selected = root == currentRoot,
                        onClick = { navController.navigateToRoot(root) },
                        icon = {},
                        label = { Text(root.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedTextColor = colors.navActive,
                            unselectedTextColor = colors.navInactive,
                            indicatorColor = colors.accentSoft,
                        ),
                    )
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = RootDestination.startDestination.route,
            modifier = Modifier.padding(padding),
        ) {
            // The tab argument is optional, so the bare "dm" route matches too; DMViewModel reads
            // it from its SavedStateHandle.
            composable(
                route = DM_ROUTE_PATTERN,
                arguments = listOf(
                    navArgument(DM_TAB_NAV_ARG) {
                        type = NavType.StringType
                        nullable = true
                        defaultValue = null
                    },
                ),
                content = dmScreen,
            )
            composable(RootDestination.Hub.route, content = roomsScreen)
            composable(RootDestination.Trollbox.route, content = trollboxScreen)
            composable(RootDestination.Browse.route, content = directoryScreen)
            composable(RootDestination.Market.route, content = marketplaceScreen)
            composable(RootDestination.Wallet.route, content = walletScreen)
            composable(AppDestination.Settings, content = settingsScreen)
        }

        // Composed after the NavHost in the same content, so its graph is set when this runs: at
        // launch and whenever MainActivity hands in a new intent. Links that parse to no route
        // are ignored.
        LaunchedEffect(launchIntent) {
            val route = parseAppDestination(launchIntent?.data) ?: return@LaunchedEffect
            navController.navigate(route) {
                // Whatever sits above the start tab is dropped, so a DM link always builds a
                // fresh DM entry that reads its tab argument.
                popUpTo(navController.graph.findStartDestination().id)
                launchSingleTop = true
            }
        }
    }
}

/**
 * Standard bottom-bar switching: each tab keeps its state while another is shown, and the back
 * stack never grows beyond the start tab and one other.
 */
private fun NavHostController.navigateToRoot(root: RootDestination) {
    val route = if (root == RootDestination.Dm) dmRoute() else root.route
    navigate(route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * A null contentDescription marks the icon as decorative for accessibility services, so any spoken
 * label must come from the surrounding control.
 */
internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
}

/**
 * Decorative in the same way as backIcon.
 */
internal val settingsIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Outlined.Settings, contentDescription = null)
}

/**
 * This type matches the content parameter of Navigation Compose's composable(), so each lambda can
 * be passed to it directly. Every lambda ignores its NavBackStackEntry, so route arguments reach a
 * screen only through its view model's SavedStateHandle, and each screen fills the whole destination.
 */
internal val dmScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    DMScreen(modifier = Modifier.fillMaxSize())
}

internal val roomsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    RoomsScreen(modifier = Modifier.fillMaxSize())
}

internal val trollboxScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    TrollboxScreen(modifier = Modifier.fillMaxSize())
}

internal val directoryScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    DirectoryScreen(modifier = Modifier.fillMaxSize())
}

internal val marketplaceScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    MarketplaceScreen(modifier = Modifier.fillMaxSize())
}

internal val walletScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    WalletScreen(modifier = Modifier.fillMaxSize())
}

internal val settingsScreen: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
    SettingsScreen(modifier = Modifier.fillMaxSize())
}
