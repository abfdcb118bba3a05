package com.pelreno.lemuroid.app.utils

import fxc.dev.fox_tracking.firebase.IFirebaseConstants

object FirebaseConstants : IFirebaseConstants {
    override val AD_NETWORK = "ad_network"
    override val AD_REVENUE = "ad_revenue"
    override val AD_TYPE = "ad_type"
    override val PRODUCT_ID = "product_id"
    override val SCREEN_SHOW_INAPP = "screen_show_inapp"
    override val UNIT_ID = "unit_id"
    override val SCREEN_NAME = "screen_name"
}
