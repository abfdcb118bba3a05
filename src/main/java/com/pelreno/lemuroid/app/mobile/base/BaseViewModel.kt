/*
 * A base view model exposing premium state from Fox.premium: lazily cached ad-free and
 * subscription flows, plus an isSubscribed check that is read on each access.
 */
package com.pelreno.lemuroid.app.mobile.base

import androidx.lifecycle.ViewModel
import fxc.dev.common.Fox
import fxc.dev.common.premium
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

open class BaseViewModel @Inject constructor() : ViewModel() {

    val adFreeState: StateFlow<Boolean> by lazy {
        Fox.premium.adFreeStateFlow
    }

    val hasPurchased: StateFlow<Boolean> by lazy { Fox.premium.subscribedStateFlow }

    val isSubscribed: Boolean get() = Fox.premium.isSubscribed()

}
