// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): the ad service cannot be reached here.
// Options of a native ad request; the stand-in's test ads have no video, so they are only carried.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {
    class Builder {
        private var videoOptions: VideoOptions? = null

        fun setVideoOptions(videoOptions: VideoOptions): Builder = apply { this.videoOptions = videoOptions }

        fun build(): NativeAdOptions = NativeAdOptions(videoOptions)
    }
}
