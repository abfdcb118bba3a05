/*
 * Empty view model shared by the intro pages through activityViewModels.
 */
package com.pelreno.lemuroid.app.mobile.feature.intro

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import javax.inject.Inject

class IntroVM @Inject constructor() : BaseViewModel()
