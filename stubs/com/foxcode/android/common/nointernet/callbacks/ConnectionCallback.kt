// Stand-in for the maker's no-internet library (com.foxcode.android.common.nointernet): the connectivity listener.
package com.foxcode.android.common.nointernet.callbacks

interface ConnectionCallback {
    fun hasActiveConnection(hasActiveConnection: Boolean)
}
