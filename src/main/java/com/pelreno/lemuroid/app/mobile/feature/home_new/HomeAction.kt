package com.pelreno.lemuroid.app.mobile.feature.home_new

/**
 * User intents sent from the home screen to HomeNewVM.launchAction.
 */
enum class HomeAction {
    CHANGE_STORAGE_FOLDER,
}
