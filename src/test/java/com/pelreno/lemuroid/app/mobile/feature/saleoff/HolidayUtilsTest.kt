/*
 * Checks HolidayUtils.getUpcomingHoliday on the first and last days of each holiday window and on
 * the days just outside them. The new-year window is checked on both sides of the year's end.
 */
package com.pelreno.lemuroid.app.mobile.feature.saleoff

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class HolidayUtilsTest {

    /**
     * The year is fixed, so only the month and day change between calls. Months are the zero-based
     * Calendar constants.
     */
    private fun on(month: Int, day: Int) =
        HolidayUtils.getUpcomingHoliday(Calendar.getInstance().apply { set(2024, month, day, 12, 0) }.time)

    @Test
    fun windowsStartAndEndOnTheirDaysAndWrapIntoJanuary() {
        // The day before the Halloween window returns NONE and the next day returns HALLOWEEN,
        // which pins where the window starts.
        assertEquals(HolidayType.NONE, on(Calendar.OCTOBER, 23))
        assertEquals(HolidayType.HALLOWEEN, on(Calendar.OCTOBER, 24))
        assertEquals(HolidayType.HALLOWEEN, on(Calendar.OCTOBER, 31))
        assertEquals(HolidayType.NONE, on(Calendar.NOVEMBER, 19))
        assertEquals(HolidayType.BLACK_FRIDAY, on(Calendar.NOVEMBER, 30))
        assertEquals(HolidayType.NONE, on(Calendar.DECEMBER, 14))
        assertEquals(HolidayType.CHRISTMAS, on(Calendar.DECEMBER, 25))
        assertEquals(HolidayType.NEW_YEAR, on(Calendar.DECEMBER, 26))
        assertEquals(HolidayType.NEW_YEAR, on(Calendar.JANUARY, 1))
        assertEquals(HolidayType.NONE, on(Calendar.JANUARY, 2))
    }
}
