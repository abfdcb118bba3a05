package fxc.dev.fox_ads.base

import com.google.android.gms.ads.AdRequest
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_tracking.ITrackingManager
import fxc.dev.fox_tracking.adjust.IAdjustTokenConstants
import fxc.dev.fox_tracking.firebase.IFirebaseConstants

/**
 * State shared by the ad utils. The managers are kept private, so subclasses may declare their own
 * properties of the same names.
 */
abstract class BaseAdUtils(
    premiumManager: IPremiumManager,
    trackingManager: ITrackingManager,
) {
    private val premium = premiumManager
    private val tracking = trackingManager

    /** Ads are shown only to users who have not bought an ad-free state. */
    protected val appAllowShowAd: Boolean
        get() = !premium.isAdFree()

    /** Read when an event is logged, since tracking is configured after the utils are built. */
    protected val firebaseConstants: IFirebaseConstants
        get() = tracking.firebaseConstants

    protected val adjustTokenConstants: IAdjustTokenConstants
        get() = tracking.adjustTokenConstants

    protected val defaultAdRequest: AdRequest
        get() = AdRequest.Builder().build()
}
