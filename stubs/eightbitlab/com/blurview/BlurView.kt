// Stand-in for BlurView (eightbitlab.com.blurview, a live-blur container no registry here serves): instead of
// blurring what lies behind it, it draws a translucent frosted layer under its children.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private var frosted = false
    private var frostAlpha = 0

    /** Turns the frosted layer on; the chained calls tune it. */
    fun setupWith(rootView: ViewGroup): BlurView {
        frosted = true
        setBlurRadius(DEFAULT_RADIUS)
        return this
    }

    /** Nothing behind the view is captured, so there is no frame to clear. */
    fun setFrameClearDrawable(frameClearDrawable: Drawable?): BlurView = this

    /** A bigger radius gives a more opaque layer, from light frost up to nearly solid at [MAX_RADIUS]. */
    fun setBlurRadius(radius: Float): BlurView {
        frostAlpha = (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * radius.coerceIn(0f, MAX_RADIUS) / MAX_RADIUS).toInt()
        invalidate()
        return this
    }

    /** The layer is drawn anew with every frame, so it is always up to date. */
    fun setBlurAutoUpdate(enabled: Boolean): BlurView = this

    override fun dispatchDraw(canvas: Canvas) {
        if (frosted) canvas.drawColor(Color.argb(frostAlpha, 255, 255, 255))
        super.dispatchDraw(canvas)
    }

    private companion object {
        const val DEFAULT_RADIUS = 16f
        const val MAX_RADIUS = 25f
        const val MIN_ALPHA = 150
        const val MAX_ALPHA = 240
    }
}
