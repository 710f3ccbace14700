/*
 * Application entry point that gives WorkManager a Hilt-backed worker factory, sets global
 * osmdroid map options, starts the messaging engine, and reconnects to a saved daemon when the app
 * is in own-daemon mode. The WorkManager configuration is built once on first request and reused.
 * The osmdroid settings are applied in onCreate, before any map view exists. The reconnect check
 * runs as a coroutine on the injected scope, so startup does not wait on repository reads.
 */
package org.zenvovan.messenger

import android.app.Application
import android.util.Log
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.zenvovan.messenger.core.network.DaemonConnectionManager
import org.zenvovan.messenger.data.model.AppAccessMode
import org.zenvovan.messenger.data.repository.ConnectionRepository
import org.zenvovan.messenger.feature.messaging.engine.MessagingEngine

@HiltAndroidApp
class OmegaApplication : Hilt_OmegaApplication(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var messagingEngine: MessagingEngine

    @Inject
    lateinit var appScope: CoroutineScope

    @Inject
    lateinit var connectionRepository: ConnectionRepository

    @Inject
    lateinit var daemonConnectionManager: DaemonConnectionManager

    override val workManagerConfiguration: Configuration
        get() = cachedWorkManagerConfiguration

    /**
     * Lazy, so the lateinit workerFactory is read only when WorkManager first asks, and every
     * later request returns the same Configuration.
     */
    private val cachedWorkManagerConfiguration: Configuration by lazy {
        Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .setMinimumLoggingLevel(Log.INFO)
            .build()
    }

    override fun onCreate() {
        super.onCreate()

        // Configure osmdroid before any MapView is created, keeping its
        // base path and tile cache under cacheDir.
        val app = applicationContext
        val osmConfig = org.osmdroid.config.Configuration.getInstance()
        // osmdroid sends this value as the HTTP User-Agent on tile downloads.
        osmConfig.userAgentValue = "org.zenvovan.messenger.debug"
        osmConfig.osmdroidBasePath = java.io.File(app.cacheDir, "osmdroid")
        osmConfig.osmdroidTileCache = java.io.File(app.cacheDir, "osmdroid/tiles")

        // No file-system tile cache; minimal file-system worker queue.
        osmConfig.setTileFileSystemCacheMaxBytes(0L)
        osmConfig.setTileFileSystemCacheTrimBytes(0L)
        osmConfig.setTileFileSystemThreads(1.toShort())
        osmConfig.setTileFileSystemMaxQueueSize(1.toShort())

        // Small download queue and in-memory tile cache.
        osmConfig.setTileDownloadThreads(2.toShort())
        osmConfig.setTileDownloadMaxQueueSize(4.toShort())
        // A tile request answered with a redirect is not followed to the new location.
        osmConfig.setMapTileDownloaderFollowRedirects(false)
        osmConfig.setCacheMapTileCount(9.toShort())
        osmConfig.setCacheMapTileOvershoot(0.toShort())

        osmConfig.setTileGCBulkSize(0)
        osmConfig.setTileGCBulkPauseInMillis(0L)
        osmConfig.setExpirationOverrideDuration(0L)
        osmConfig.setExpirationExtendedDuration(0L)

        // Keeps map positions inside the tile system's valid latitude and longitude range.
        osmConfig.isEnforceTileSystemBounds = true

        // The engine is started synchronously, before the reconnect coroutine is launched.
        messagingEngine.start()
        appScope.launch {
            val accessMode = connectionRepository.getAccessMode()
            val profile = connectionRepository.getSavedProfile()

            // Connects only when both conditions hold; any other access mode, or a missing saved
            // profile, leaves the daemon unconnected here.
            if (accessMode == AppAccessMode.OwnDaemon && profile != null) {
                daemonConnectionManager.connect(profile)
            }
        }
    }
}
