// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): the ad service cannot be reached here.
// Shows a native ad's media: the stand-in's test media is a plain colour.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    var mediaContent: MediaContent? = null
        set(value) {
            field = value
            setBackgroundColor(if (value != null) Color.LTGRAY else Color.TRANSPARENT)
        }
}
