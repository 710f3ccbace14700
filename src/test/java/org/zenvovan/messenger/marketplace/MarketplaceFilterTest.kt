/*
 * Tests the marketplace's pure filtering. sanitizeListings rejects, cleans, caps and indexes raw
 * listings, and MarketplaceState.toUiState filters the result by category and query, caps it at
 * 400 results and keeps the selected listing in view. The listing builder gives a valid Goods
 * listing by default, so each case changes only the field under test. The shown helper sanitises
 * its receiver before building the state, so every UI check also passes through sanitising.
 */
package org.zenvovan.messenger.marketplace

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.zenvovan.messenger.start.StandInRunner
import org.zenvovan.messenger.ui.marketplace.Listing
import org.zenvovan.messenger.ui.marketplace.ListingLocation
import org.zenvovan.messenger.ui.marketplace.MarketCategory
import org.zenvovan.messenger.ui.marketplace.MarketplaceState
import org.zenvovan.messenger.ui.marketplace.sanitizeListings
import org.zenvovan.messenger.ui.marketplace.toUiState

@RunWith(StandInRunner::class)
class MarketplaceFilterTest {

    /**
     * The defaults give a positive price, a seven-day TTL, a seller derived from the id and no
     * location. Each of these passes sanitising unchanged.
     */
    private fun listing(
        id: String,
        category: MarketCategory = MarketCategory.Goods,
        title: String = "Item $id",
        summary: String = "",
        seller: String = "omeg1q$id",
        price: Double = 1.0,
        ttlDays: Int = 7,
        location: ListingLocation? = null,
    ) = Listing(id, title, price, category, seller, ttlDays, summary, location)

    /**
     * The same id is passed as both the requested selection and the requested detail listing, so a
     * single argument checks both.
     */
    private fun List<Listing>.shown(
        category: MarketCategory = MarketCategory.Goods,
        query: String = "",
        selected: String? = null,
    ) = MarketplaceState(
        listings = sanitizeListings(),
        selectedCategory = category,
        query = query,
        requestedSelectionId = selected,
        requestedDetailListingId = selected,
    ).toUiState()

    @Test
    fun categoryAndQuerySelectListings() {
        val listings = listOf(
            listing("desk", title = "Oak desk", summary = "Solid wood"),
            listing("lamp", title = "Brass lamp", summary = "Warm light\nfor a reading corner"),
            listing("chair", title = "Chair", location = ListingLocation("Oakland")),
            listing("cottage", MarketCategory.Properties, title = "Oak cottage"),
        )

        // Goods is the default category and the query is empty: the three Goods listings keep
        // their input order, and the Properties cottage is left out.
        val all = listings.shown()
        assertEquals(listOf("desk", "lamp", "chair"), all.filteredListings.map { it.id })
        assertFalse(all.hasActiveQuery)

        // Title and location label, any case, the query trimmed; never another category.
        val oak = listings.shown(query = "  OAK ")
        // "  OAK " is trimmed and matched regardless of case. It hits the desk's title and the
        // chair's location "Oakland"; the cottage's title also matches, but the cottage is in
        // another category.
        assertEquals(listOf("desk", "chair"), oak.filteredListings.map { it.id })
        assertTrue(oak.hasActiveQuery)
        // The summary, with its line break searched as the space it was sanitised into.
        assertEquals(listOf("lamp"), listings.shown(query = "light for").filteredListings.map { it.id })
        // A blank query is no query.
        val blank = listings.shown(query = "   ")
        assertEquals(3, blank.filteredListings.size)
        assertFalse(blank.hasActiveQuery)

        // No Services listings exist, yet hasListings stays true because stored listings exist in
        // other categories.
        val services = listings.shown(MarketCategory.Services)
        assertTrue(services.filteredListings.isEmpty())
        assertTrue(services.hasListings)
        assertFalse(services.resultsTruncated)
    }

    @Test
    fun resultsAreCappedButKeepTheSelectedListing() {
        // There are 450 Goods listings plus one property. The cap of 400 leaves 450 − 400 = 50
        // hidden.
        val goods = (1..450).map { listing("g$it", title = "Goods item $it") }
        val listings = goods + listing("p1", MarketCategory.Properties)

        val capped = listings.shown()
        assertEquals(goods.take(400).map { it.id }, capped.filteredListings.map { it.id })
        assertTrue(capped.resultsTruncated)
        assertEquals(50, capped.hiddenResultCount)

        // A selection past the cap takes the last visible place; the count stays the same.
        val selected = listings.shown(selected = "g430")
        assertEquals(400, selected.filteredListings.size)
        assertEquals("g430", selected.filteredListings.last().id)
        assertEquals("g399", selected.filteredListings[398].id)
        assertEquals("g430", selected.selectedListingId)
        assertEquals("g430", selected.detailListing?.id)
        assertEquals(50, selected.hiddenResultCount)

        // A selection outside the shown category is neither selected nor opened.
        val elsewhere = listings.shown(selected = "p1")
        assertNull(elsewhere.selectedListingId)
        assertNull(elsewhere.detailListing)

        // The query counts toward the cap: fewer matches are not truncated.
        val narrowed = listings.shown(query = "item 4")
        assertEquals(62, narrowed.filteredListings.size)
        assertFalse(narrowed.resultsTruncated)
        assertEquals(0, narrowed.hiddenResultCount)

        // Storage holds 5,000 accepted listings; rejected ones take no place.
        val stored = (listOf(listing("bad", price = -1.0)) + (1..5_001).map { listing("s$it") }).sanitizeListings()
        assertEquals(5_000, stored.size)
        assertEquals("s1", stored.first().id)
        assertEquals("s5000", stored.last().id)
    }

    @Test
    fun sanitisingRejectsCleansAndIndexes() {
        // None of the first five rows survive: the bad id, the bad seller, and the NaN, infinite
        // and negative prices. A price of 0.0 is accepted.
        val stored = listOf(
            listing(" \u0000 "),
            listing("noseller", seller = " \u0007"),
            listing("nan", price = Double.NaN),
            listing("inf", price = Double.POSITIVE_INFINITY),
            listing("negative", price = -0.5),
            listing(
                " free ",
                title = "\u202EFree\u200B\tsofa \uD83D\uDECB",
                summary = "Pick up\r\ntoday",
                price = 0.0,
                ttlDays = 0,
                location = ListingLocation("Leeds\nUK"),
            ),
            listing("free", title = "Duplicate"),
            listing("untitled", title = " \n ", ttlDays = 1_000, location = ListingLocation("\u0001")),
            listing("long", title = "x".repeat(500), summary = "y".repeat(2_000), seller = "z".repeat(300)),
        ).sanitizeListings()

        // " free " is trimmed to "free". The later "free" is then a duplicate and is dropped, and
        // the first occurrence is kept.
        assertEquals(listOf("free", "untitled", "long"), stored.map { it.id })

        val free = stored[0]
        assertEquals("Free sofa", free.listing.title)
        assertEquals("Pick up today", free.listing.summary)
        assertEquals("Leeds UK", free.listing.location?.label)
        // TTL is clamped to 1..365: 0 becomes 1 here, and 1,000 becomes 365 below.
        assertEquals(1, free.listing.ttlDays)
        // The search index is the lowercased title, summary and location label, joined by
        // newlines.
        assertEquals("free sofa\npick up today\nleeds uk", free.searchableText)

        val untitled = stored[1].listing
        // A title left empty after cleaning gets a placeholder, and a location with no usable
        // label is dropped entirely.
        assertEquals("Untitled listing", untitled.title)
        assertEquals(365, untitled.ttlDays)
        assertNull(untitled.location)

        val long = stored[2].listing
        // Length limits: title 160, summary 1,200, seller address 128.
        assertEquals(160, long.title.length)
        assertEquals(1_200, long.summary.length)
        assertEquals(128, long.sellerAddress.length)
    }
}
