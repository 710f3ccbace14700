package org.zenvovan.messenger.ui.common

/**
 * Generic UI state for screens backed by asynchronous data (loading,
 * ready, error).
 */
sealed interface ScreenState<out T> {
    /**
     * Typed Nothing so that, through out T, it fits any ScreenState<T>.
     */
    data object Loading : ScreenState<Nothing>

    data class Ready<T>(val data: T) : ScreenState<T>

    data class Error(val message: String) : ScreenState<Nothing>
}
