package com.pelreno.lemuroid.app.mobile.feature.saleoff

/**
 * Passed to SaleOffHolidayActivity under "holiday_type". Each holiday has its own sale layout.
 */
enum class HolidayType {
    NONE,
    HALLOWEEN,
    BLACK_FRIDAY,
    CHRISTMAS,
    NEW_YEAR,
}
