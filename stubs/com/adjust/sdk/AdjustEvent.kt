// Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent): an event named by its dashboard token.
package com.adjust.sdk

class AdjustEvent(val eventToken: String)
