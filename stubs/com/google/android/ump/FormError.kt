// Stand-in for Google's User Messaging Platform (com.google.android.ump): the consent service cannot be reached here.
// An error of a consent request or form.
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)
