/*
 * Declares contact storage keyed by address: upsert, observe all contacts, look one up, and
 * delete.
 */
package org.zenvovan.messenger.core.db.dao

import kotlinx.coroutines.flow.Flow
import org.zenvovan.messenger.core.db.entity.ContactEntity

interface ContactsDao {
    suspend fun upsert(contact: ContactEntity)

    fun observeAll(): Flow<List<ContactEntity>>

    suspend fun findByAddress(address: String): ContactEntity?

    suspend fun deleteByAddress(address: String)
}
