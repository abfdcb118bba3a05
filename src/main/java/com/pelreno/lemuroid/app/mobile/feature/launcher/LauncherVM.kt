/*
 * Empty view model that adds no members to BaseViewModel.
 */
package com.pelreno.lemuroid.app.mobile.feature.launcher

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import javax.inject.Inject

class LauncherVM @Inject constructor() : BaseViewModel()
