/*
 * Implements TransactionsDao, which declares no queries. It only holds the database it is given
 * and reports that it needs no type converters.
 */
package org.zenvovan.messenger.core.db.dao

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

@Suppress("ClassName", "DEPRECATION", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "UNCHECKED_CAST", "UnusedImport")
public class TransactionsDao_Impl(
  __db: RoomDatabase,
) : TransactionsDao {
  private val __db: RoomDatabase
  init {
    this.__db = __db
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
