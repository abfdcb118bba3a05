package fxc.dev.fox_tracking

import fxc.dev.common.Fox

/** The app-wide tracking manager. */
val Fox.tracking: TrackingManager
    get() = TrackingManager.getInstance()
