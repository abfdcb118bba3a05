// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// Video options of a native ad; the stand-in's test ads have no video, so they are only carried.
package com.google.android.gms.ads

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = true

        fun setStartMuted(startMuted: Boolean): Builder = apply { this.startMuted = startMuted }

        fun build(): VideoOptions = VideoOptions(startMuted)
    }
}
