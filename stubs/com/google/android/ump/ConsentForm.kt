// Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent service cannot be reached here.
// The consent form's dismissal callback (formError is null when consent was gathered).
package com.google.android.ump

class ConsentForm private constructor() {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}
