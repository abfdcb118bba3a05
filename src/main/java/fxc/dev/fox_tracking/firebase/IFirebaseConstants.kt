/*
 * Declares read-only string properties that each implementer supplies for Firebase logging.
 */
package fxc.dev.fox_tracking.firebase

interface IFirebaseConstants {
    val AD_NETWORK: String
    val AD_REVENUE: String
    val AD_TYPE: String
    val PRODUCT_ID: String
    val SCREEN_SHOW_INAPP: String
    val UNIT_ID: String
    val SCREEN_NAME: String
}
