/*
 * STAND-IN for SQLCipher's Android-only library (net.sqlcipher:android-database-sqlcipher).
 * Only SQLiteDatabase.loadLibs(Context), the one call DatabaseModule makes, is offered. On this
 * JVM host there is no SQLCipher native library: the database is served unencrypted by the
 * framework SQLite that Robolectric provides (see SupportFactory in this folder).
 */
package net.sqlcipher.database

import android.content.Context

class SQLiteDatabase private constructor() {
    companion object {
        @Volatile
        private var libsLoaded = false

        /**
         * SQLCipher loads its native libraries here. The stand-in has none to load: it checks
         * that the framework SQLite it hands on to is present, once per process.
         */
        @JvmStatic
        fun loadLibs(context: Context) {
            if (libsLoaded) return
            synchronized(this) {
                if (libsLoaded) return
                // Throws ClassNotFoundException when no framework SQLite is on the class path.
                Class.forName("android.database.sqlite.SQLiteDatabase", false, context.classLoader)
                libsLoaded = true
            }
        }
    }
}
