/*
 * A view model with no members of its own beyond BaseViewModel.
 */
package com.pelreno.lemuroid.app.mobile.feature.subscription

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import javax.inject.Inject

class SubscriptionVM @Inject constructor() : BaseViewModel()
