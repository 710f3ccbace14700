/*
 * The three marketplace categories, each with a display label.
 */
package org.zenvovan.messenger.ui.marketplace

/**
 * OMEGA marketplace categories.
 */
enum class MarketCategory(val label: String) {
    Goods("Goods"),
    Services("Services"),
    Properties("Properties"),
}
