/*
 * Keeps one binding per holder: initBinding stores it with its class name, registers an observer
 * that clears it on destroy, runs onBound and returns the root view for the screen to show.
 * requireBinding then hands out the stored binding or fails with that class name in the message.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

class ViewBindingHolderImpl<T : ViewBinding> : ViewBindingHolder<T> {

    private var binding: T? = null
    private var className: String? = null

    override fun initBinding(binding: T, lifecycle: Lifecycle, className: String?, onBound: ((T) -> Unit)?): View {
        // Calling initBinding again replaces the binding and adds one more observer; whichever
        // lifecycle is destroyed first clears what is held.
        this.binding = binding
        this.className = className
        // The binding is dropped when the lifecycle is destroyed, so it never outlives its views.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The observer removes itself so the lifecycle keeps no reference to this holder.
                owner.lifecycle.removeObserver(this)
                this@ViewBindingHolderImpl.binding = null
            }
        })
        // onBound runs after the observer is registered and before the root is returned.
        onBound?.invoke(binding)
        return binding.root
    }

    override fun requireBinding(block: ((T) -> Unit)?): T {
        val binding = binding ?: throw IllegalStateException("Binding of $className is used outside its lifecycle")
        block?.invoke(binding)
        return binding
    }
}
