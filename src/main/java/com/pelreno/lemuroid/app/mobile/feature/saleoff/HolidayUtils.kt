package com.pelreno.lemuroid.app.mobile.feature.saleoff

import com.instacart.library.truetime.TrueTime
import java.util.Calendar
import java.util.Date

object HolidayUtils {

    /**
     * The holiday whose sale window holds the given time, NONE outside every window. The time is
     * the network time once TrueTime is initialised, else the device clock. Windows, inclusive:
     * Halloween Oct 24-31, Black Friday Nov 20-30, Christmas Dec 15-25, New Year Dec 26-Jan 1.
     */
    fun getUpcomingHoliday(
        now: Date = if (TrueTime.isInitialized()) TrueTime.now() else Date()
    ): HolidayType {
        val calendar = Calendar.getInstance().apply { time = now }
        // Month and day as one number, e.g. Oct 24 is 1024.
        return when ((calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
            in 1024..1031 -> HolidayType.HALLOWEEN
            in 1120..1130 -> HolidayType.BLACK_FRIDAY
            in 1215..1225 -> HolidayType.CHRISTMAS
            in 1226..1231, 101 -> HolidayType.NEW_YEAR
            else -> HolidayType.NONE
        }
    }
}
