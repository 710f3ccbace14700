/*
 * Serves marketplace browsing from three hard-coded sample listings, one each for goods, services
 * and properties. Because the data never changes, the same category and query always give the same
 * results, in declaration order. Only the property sample carries a location, so it is the only
 * one a query can match by place name.
 */
package org.zenvovan.messenger.ui.marketplace

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Listing repository backed by a fixed in-memory set of sample listings.
 */
@Singleton
class SampleListingRepository @Inject constructor() : ListingRepository {

    /**
     * The list order is kept in the results, because browse filters without sorting.
     */
    private val samples: List<Listing> = listOf(
        Listing(
            id = "sample-goods-1",
            title = "Refurbished mechanical keyboard",
            priceOmega = 12.5,
            category = MarketCategory.Goods,
            sellerAddress = "omeg1qsamplegoods",
            ttlDays = 7,
            summary = "Tactile switches, swapped keycaps, ships worldwide.",
        ),
        Listing(
            id = "sample-services-1",
            title = "Cold-storage setup consultation",
            priceOmega = 40.0,
            category = MarketCategory.Services,
            sellerAddress = "omeg1qsampleservice",
            ttlDays = 14,
            summary = "Remote session walking through air-gapped key ceremony.",
        ),
        Listing(
            id = "sample-property-1",
            title = "Studio flat — short let",
            priceOmega = 320.0,
            category = MarketCategory.Properties,
            sellerAddress = "omeg1qsampleproperty",
            ttlDays = 30,
            summary = "Central studio, one week minimum, utilities included.",
            location = ListingLocation(
                label = "London, UK",
                coordinate = ListingCoordinate.fromOrNull(latitude = 51.5074, longitude = -0.1278),
            ),
        ),
    )

    /**
     * Category must match exactly before the text query is considered, so a query never returns
     * listings from another category.
     */
    override fun browse(category: MarketCategory, query: String): List<Listing> {
        // The query is trimmed and lowercased once here, and each field is lowercased the same way
        // below, so matching ignores case. A blank query matches every listing in the category.
        val needle = query.trim().lowercase()
        return samples.asSequence()
            .filter { it.category == category }
            .filter { listing ->
                if (needle.isEmpty()) {
                    true
                } else {
                    // This is a plain substring match on title, summary or location label. For
                    // example, "london" finds the studio flat through its label. A listing without
                    // a location fails the label test, because the null chain is compared with
                    // true.
                    listing.title.lowercase().contains(needle) ||
                        listing.summary.lowercase().contains(needle) ||
                        listing.location?.label?.lowercase()?.contains(needle) == true
                }
            }
            .toList()
    }
}
