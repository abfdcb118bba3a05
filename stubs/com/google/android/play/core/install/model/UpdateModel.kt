// Stand-in for Play In-App Update's constants (com.google.android.play.core.install.model).
package com.google.android.play.core.install.model

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}

object AppUpdateType {
    const val IMMEDIATE = 1
}
