/*
 * Implements ContactRepository as a singleton that keeps no state. Every call goes to the contacts
 * DAO of OmegaDatabase, and the Flow and lookup results come back unchanged.
 */
package org.zenvovan.messenger.data.repository.impl

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

import org.zenvovan.messenger.core.db.OmegaDatabase
import org.zenvovan.messenger.core.db.entity.ContactEntity
import org.zenvovan.messenger.data.repository.ContactRepository

@Singleton
class DefaultContactRepository @Inject internal constructor(
    private val db: OmegaDatabase
) : ContactRepository {
    override fun observeAll(): Flow<List<ContactEntity>> = db.contactsDao().observeAll()

    override suspend fun save(contact: ContactEntity) {
        // Writes through the DAO's upsert rather than a plain insert, so saving again with the
        // same contact is handled by the DAO's upsert query.
        db.contactsDao().upsert(contact)
    }

    override suspend fun delete(address: String) {
        db.contactsDao().deleteByAddress(address)
    }

    /**
     * Returns null when no stored contact has that address.
     */
    override suspend fun findByAddress(address: String): ContactEntity? = db.contactsDao().findByAddress(address)
}
