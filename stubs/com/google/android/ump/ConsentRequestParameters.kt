// Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent service cannot be reached here.
// Parameters of a consent-information request; the stand-in needs none.
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
