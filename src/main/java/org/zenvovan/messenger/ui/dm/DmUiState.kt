package org.zenvovan.messenger.ui.dm

import org.zenvovan.messenger.core.db.entity.MessageEntity
import org.zenvovan.messenger.core.db.entity.OutboxEntity

/** Immutable UI state for the DM tabs. */
data class DmUiState(
    val inboxMessages: List<MessageEntity> = emptyList(),
    val outboxMessages: List<OutboxEntity> = emptyList(),
    val compose: DmComposeState = DmComposeState(),
    val selectedTab: DmTab = DmTab.Inbox,
    val loading: Boolean = false,
    val error: String? = null,
)
