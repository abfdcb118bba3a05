/*
 * Extensions that paint a TextView's text with a two-colour linear gradient or replace empty text
 * with a placeholder.
 */
package com.pelreno.lemuroid.app.mobile.extensions

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.TypedValue
import android.widget.TextView

fun TextView.setTextColorGradient(startColor: String, endColor: String) {
    // The gradient runs from the origin to (text width, textSize), so it is sized from the text
    // set at call time.
    paint.shader = LinearGradient(
        0f,
        0f,
        paint.measureText(text.toString()),
        textSize,
        intArrayOf(
            Color.parseColor(startColor),
            Color.parseColor(endColor)
        ),
        null,
        Shader.TileMode.REPEAT
    )
}

fun TextView.setTextColorGradient(startColorAttrId: Int, endColorAttrId: Int) {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(startColorAttrId, typedValue, true)
    // typedValue is reused for the second lookup, so the start colour must be copied out first.
    val startColor = typedValue.data
    context.theme.resolveAttribute(endColorAttrId, typedValue, true)
    paint.shader = LinearGradient(
        0f,
        0f,
        paint.measureText(text.toString()),
        textSize,
        intArrayOf(
            startColor,
            typedValue.data,
        ),
        null,
        Shader.TileMode.REPEAT
    )
}

fun TextView.setTextValue(value: String) {
    // An empty value is shown as a visible placeholder instead of blank text.
    val sequence = value.ifEmpty { "Error: Empty" }
    setText(sequence)
}
