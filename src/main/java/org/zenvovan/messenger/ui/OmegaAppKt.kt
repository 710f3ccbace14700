package org.zenvovan.messenger.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import org.zenvovan.messenger.feature.rooms.RoomsScreen
import org.zenvovan.messenger.feature.trollbox.TrollboxScreen
import org.zenvovan.messenger.ui.directory.DirectoryScreen
import org.zenvovan.messenger.ui.dm.DMScreen
import org.zenvovan.messenger.ui.marketplace.MarketplaceScreen
import org.zenvovan.messenger.ui.settings.SettingsScreen
import org.zenvovan.messenger.ui.wallet.WalletScreen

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
