// Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent service cannot be reached here.
// The stand-in's user needs no consent form (as outside the regions that require one): an update
// request succeeds at once and ads may be requested.
package com.google.android.ump

import android.app.Activity

class ConsentInformation internal constructor() {
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccess: OnConsentInfoUpdateSuccessListener,
        onConsentInfoUpdateFailure: OnConsentInfoUpdateFailureListener,
    ) {
        onConsentInfoUpdateSuccess.onConsentInfoUpdateSuccess()
    }

    fun canRequestAds(): Boolean = true

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}
