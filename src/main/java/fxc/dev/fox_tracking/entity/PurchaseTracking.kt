package fxc.dev.fox_tracking.entity

/**
 * A completed purchase. [price] is in micros (1,000,000 micros = one unit of [currencyCode]).
 */
data class PurchaseTracking(
    val productId: String?,
    val orderId: String?,
    val contentType: String?,
    val price: Long,
    val currencyCode: String,
)
