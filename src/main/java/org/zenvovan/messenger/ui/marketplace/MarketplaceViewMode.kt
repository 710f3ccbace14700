/*
 * Names the two layouts the marketplace screen can use: list or map.
 */
package org.zenvovan.messenger.ui.marketplace

enum class MarketplaceViewMode { LIST, MAP }
