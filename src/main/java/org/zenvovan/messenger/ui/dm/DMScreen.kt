/*
 * Shows the direct-message area as a tab row above a horizontal pager, with one page per DmTab
 * entry, all fed from DMViewModel's state. The selected tab is held in two places: the view
 * model's uiState.selectedTab and the pager's currentPage. Two effects keep them in step in both
 * directions. A tab click only moves the pager, and the pager-to-view-model effect then reports
 * the new page. Each page reads its own part of uiState and sends user actions back to view-model
 * methods.
 */
package org.zenvovan.messenger.ui.dm

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.zenvovan.messenger.ui.theme.LocalOmegaColors

/**
 * Opting in is needed because rememberPagerState and HorizontalPager are marked experimental in
 * the foundation library.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DMScreen(
    modifier: Modifier = Modifier,
    viewModel: DMViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state triggers
    // recomposition of the readers below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = LocalOmegaColors.current
    val scope = rememberCoroutineScope()

    // Pager — one page per tab
    val pagerState = rememberPagerState(
        initialPage = uiState.selectedTab.index,
        pageCount = { DmTab.entries.size }
    )
    // Both list states live here rather than inside the pages, so the pager disposing an
    // off-screen page does not reset its scroll position. The Saver also keeps the position across
    // configuration changes. Inbox and outbox each get their own state, so their scroll positions
    // stay separate.
    val inboxListState  = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }
    val outboxListState = rememberSaveable(saver = LazyListState.Saver) { LazyListState() }

    // ViewModel → Pager sync ────────────────────────────────────────────────
    LaunchedEffect(uiState.selectedTab.index) {
        // This check breaks the loop with the effect below. For example, a swipe to page 2 calls
        // selectTab(2), and selectedTab.index then becomes 2. Because currentPage is already 2, no
        // second scroll is issued.
        if (pagerState.currentPage != uiState.selectedTab.index) {
            // The jump is instant and not animated, so a tab change driven by the view model moves
            // straight to its page.
            pagerState.scrollToPage(uiState.selectedTab.index)
        }
    }
    // Pager → ViewModel sync
    LaunchedEffect(pagerState) {
        // The starting page is skipped, so the pager's first page never overwrites the tab that the
        // route or the saved state gives; each later change is reported. During an animated jump
        // across several tabs, the page in between may be reported too.
        snapshotFlow { pagerState.currentPage }
            .drop(1)
            .collect { page -> viewModel.selectTab(page) }
    }

    // The column stacks the header, a divider and the pager. The pager's Box takes all the
    // remaining height through weight(1f).
    Column(modifier = modifier.fillMaxSize()) {
        // ── Tab header ────────────────────────────────────────────────────
        TabRow(
            selectedTabIndex = pagerState.currentPage,
            containerColor = colors.navBg,
            contentColor = colors.navActive
        ) {
            DmTab.entries.forEach { tab ->
                val selected = pagerState.currentPage == tab.index
                // The click only animates the pager. The view model learns of the new tab through
                // the snapshotFlow effect above, not from this handler.
                Tab(
                    selected = selected,
                    onClick = { scope.launch { pagerState.animateScrollToPage(tab.index) } },
                    modifier = Modifier.semantics(mergeDescendants = false) {
                        // Screen readers announce each header as a tab, using its title as the
                        // label.
                        role = Role.Tab
                        contentDescription = tab.title
                    },
                    text = {
                        Text(
                            text = tab.title,
                            color = if (pagerState.currentPage == tab.index)
                                colors.navActive
                            else
                                colors.navInactive,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                )
            }
        }

        HorizontalDivider()

        // ── Pager ─────────────────────────────────────────────────────────
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                when (DmTab.fromIndex(page)) {
                    DmTab.Inbox -> InboxScreen(
                        messages = uiState.inboxMessages,
                        listState = inboxListState,
                        modifier = Modifier.fillMaxSize()
                    )
                    DmTab.Outbox -> OutboxScreen(
                        messages = uiState.outboxMessages,
                        listState = outboxListState,
                        onRetry = viewModel::retryMessage,
                        modifier = Modifier.fillMaxSize()
                    )
                    // The compose form, loading flag and error all come from the same uiState
                    // snapshot. Each edit calls updateCompose with only the field that changed,
                    // named explicitly.
                    DmTab.Compose -> ComposeScreen(
                        compose = uiState.compose,
                        loading = uiState.loading,
                        error = uiState.error,
                        onRecipientChange = { v -> viewModel.updateCompose(recipient = v) },
                        onBodyChange      = { v -> viewModel.updateCompose(body = v) },
                        onSend = viewModel::sendMessage,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}
