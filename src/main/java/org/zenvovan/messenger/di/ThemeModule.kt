/*
 * Binds the theme repository and theme manager interfaces to their asset-backed and
 * OmegaThemeManager implementations, so injecting either interface yields the class named here.
 */
package org.zenvovan.messenger.di

import dagger.Binds
import dagger.Module
import org.zenvovan.messenger.core.theme.AssetThemeRepository
import org.zenvovan.messenger.core.theme.OmegaThemeManager
import org.zenvovan.messenger.core.theme.ThemeManager
import org.zenvovan.messenger.core.theme.ThemeRepository

@Module
abstract class ThemeModule {

    @Binds
    abstract fun bindThemeRepository(
        impl: AssetThemeRepository,
    ): ThemeRepository

    @Binds
    abstract fun bindThemeManager(
        impl: OmegaThemeManager,
    ): ThemeManager
}
