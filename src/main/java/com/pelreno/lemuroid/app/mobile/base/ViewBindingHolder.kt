package com.pelreno.lemuroid.app.mobile.base

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding

/**
 * Holds a screen's binding for as long as the given lifecycle lives.
 */
interface ViewBindingHolder<T : ViewBinding> {

    fun initBinding(binding: T, lifecycle: Lifecycle, className: String?, onBound: ((T) -> Unit)?): View

    /**
     * Throws when no binding is held, that is before initBinding or after the lifecycle is destroyed.
     */
    fun requireBinding(block: ((T) -> Unit)? = null): T
}
