package fxc.dev.fox_tracking.entity

/**
 * Revenue paid for one ad. [revenue] is in units of [currencyCode] (not micros).
 */
data class AdRevenueTracking(
    val network: String?,
    val revenue: Double,
    val currencyCode: String,
)
