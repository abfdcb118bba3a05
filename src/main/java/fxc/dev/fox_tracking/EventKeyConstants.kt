/*
 * Holds the shared key string used to name an event.
 */
package fxc.dev.fox_tracking

object EventKeyConstants {
    const val EVENT_NAME = "event_name"
}
