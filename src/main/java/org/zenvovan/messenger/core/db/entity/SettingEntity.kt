/*
 * Immutable key-value setting whose value is a string, with its update time in epoch seconds.
 */
package org.zenvovan.messenger.core.db.entity

data class SettingEntity(
    val key: String,
    val value: String,
    val updatedAtEpochSeconds: Long
)
