// Stand-in for the Adjust attribution SDK: a plain no-op that records and sends nothing.
package com.adjust.sdk

import android.content.Context

object Adjust {
    fun onCreate(config: AdjustConfig) {}

    fun trackEvent(event: AdjustEvent) {}
}

class AdjustConfig(context: Context, appToken: String, environment: String) {
    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

class AdjustEvent(eventToken: String) {
    fun addCallbackParameter(key: String, value: String?) {}
}
