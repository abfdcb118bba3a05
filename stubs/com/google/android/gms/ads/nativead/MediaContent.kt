// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// The media of a test ad: it has no image or video, its MediaView shows a plain colour.
package com.google.android.gms.ads.nativead

class MediaContent internal constructor()
