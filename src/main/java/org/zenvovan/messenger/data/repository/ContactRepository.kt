/*
 * Declares contact storage: a Flow of all contacts, plus suspend save, delete and lookup, with
 * delete and lookup keyed by address.
 */
package org.zenvovan.messenger.data.repository

import kotlinx.coroutines.flow.Flow

import org.zenvovan.messenger.core.db.entity.ContactEntity

interface ContactRepository {
    fun observeAll(): Flow<List<ContactEntity>>
    suspend fun save(contact: ContactEntity)
    suspend fun delete(address: String)
    suspend fun findByAddress(address: String): ContactEntity?
}
