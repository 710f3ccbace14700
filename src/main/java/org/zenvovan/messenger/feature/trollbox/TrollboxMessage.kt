/*
 * Immutable trollbox message record; isSelf defaults to false when omitted.
 */
package org.zenvovan.messenger.feature.trollbox

data class TrollboxMessage(
    val id: String,
    val address: String,
    val body: String,
    val timestampMs: Long,
    val isSelf: Boolean = false,
)
