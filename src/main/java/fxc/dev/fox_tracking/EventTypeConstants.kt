/*
 * Names the tracking backends (Firebase, Adjust, AppsFlyer, in-house, Facebook) with lowercase
 * string identifiers.
 */
package fxc.dev.fox_tracking

object EventTypeConstants {
    const val FIREBASE = "firebase"
    const val ADJUST = "adjust"
    const val APPSFLYER = "appsflyer"
    const val IN_HOUSE = "in_house"
    const val FACEBOOK = "facebook"
}
