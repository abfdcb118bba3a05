/*
 * Adds no members of its own beyond BaseViewModel.
 */
package com.pelreno.lemuroid.app.mobile.feature.started

import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import javax.inject.Inject

class StartedVM @Inject constructor() : BaseViewModel()
