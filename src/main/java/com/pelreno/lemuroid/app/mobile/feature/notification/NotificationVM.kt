/*
 * Empty view model that adds no members to BaseViewModel.
 */
package com.pelreno.lemuroid.app.mobile.feature.notification

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import javax.inject.Inject

class NotificationVM @Inject constructor() : BaseViewModel()
