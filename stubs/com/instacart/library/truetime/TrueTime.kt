// Stand-in for TrueTime (com.instacart.library.truetime, network time from an NTP server): no time server can be
// reached here, so initialising takes the device clock as the true time.
package com.instacart.library.truetime

import java.util.Date

object TrueTime {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun build(): TrueTime = this

    fun initialize() {
        initialized = true
    }

    /** The true time: here the device clock. */
    @JvmStatic
    fun now(): Date = Date()
}
