/*
 * Reads one setting by key and writes it with upsert, which inserts a new key or updates the
 * stored row; key is quoted because KEY is an SQL keyword.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import org.zenvovan.messenger.core.db.entity.SettingEntity

@Dao
interface SettingsDao {
    @Query("SELECT * FROM settings WHERE `key` = :key")
    suspend fun findByKey(key: String): SettingEntity?

    @Upsert
    suspend fun upsert(setting: SettingEntity)
}
