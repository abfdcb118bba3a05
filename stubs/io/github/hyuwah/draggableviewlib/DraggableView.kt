// Stand-in for DraggableView (io.github.hyuwah.draggableviewlib, a drag helper no registry here serves): lets the
// user drag a view inside its parent; in sticky-X mode the view moves to the nearer side edge when released.
package io.github.hyuwah.draggableviewlib

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.hypot

class DraggableView<T : View> private constructor(
    private val view: T,
    private val mode: Mode,
    private val animated: Boolean,
) {
    enum class Mode {
        NON_STICKY,
        STICKY_X,
    }

    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var offsetX = 0f
    private var offsetY = 0f
    private var dragging = false

    init {
        view.setOnTouchListener { _, event -> onTouch(event) }
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    fun setViewPosition(x: Float, y: Float) {
        view.x = x
        view.y = y
    }

    /** A touch that moves less than the touch slop is a tap and clicks the view; a longer one drags it. */
    private fun onTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                offsetX = view.x - event.rawX
                offsetY = view.y - event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && hypot(event.rawX - downRawX, event.rawY - downRawY) > touchSlop) dragging = true
                if (dragging) moveTo(event.rawX + offsetX, event.rawY + offsetY)
            }
            MotionEvent.ACTION_UP -> if (dragging) stick() else view.performClick()
            MotionEvent.ACTION_CANCEL -> if (dragging) stick()
        }
        return true
    }

    /** Keeps the view inside its parent. */
    private fun moveTo(x: Float, y: Float) {
        val parent = view.parent as? View ?: return
        view.x = x.coerceIn(0f, (parent.width - view.width).coerceAtLeast(0).toFloat())
        view.y = y.coerceIn(0f, (parent.height - view.height).coerceAtLeast(0).toFloat())
    }

    private fun stick() {
        if (mode != Mode.STICKY_X) return
        val parent = view.parent as? View ?: return
        val edgeX = if (view.x + view.width / 2f < parent.width / 2f) 0f else (parent.width - view.width).toFloat()
        if (animated) view.animate().x(edgeX).setDuration(STICK_DURATION_MS).start() else view.x = edgeX
    }

    class Builder<T : View>(private val view: T) {
        private var mode = Mode.NON_STICKY
        private var animated = true

        fun setStickyMode(mode: Mode): Builder<T> = apply { this.mode = mode }

        fun setAnimated(animated: Boolean): Builder<T> = apply { this.animated = animated }

        fun build(): DraggableView<T> = DraggableView(view, mode, animated)
    }

    private companion object {
        const val STICK_DURATION_MS = 250L
    }
}

/** The entry point, in the form the app calls it: `DraggableUtils.setupDraggable(view)`. */
object DraggableUtils {
    fun <T : View> setupDraggable(view: T): DraggableView.Builder<T> = DraggableView.Builder(view)
}
