/*
 * Immutable contact record: an address, a label, optional notes and a creation time in epoch
 * seconds.
 */
package org.zenvovan.messenger.core.db.entity

data class ContactEntity(
    val address: String,
    val label: String,
    val notes: String? = null,
    val createdAtEpochSeconds: Long,
)
