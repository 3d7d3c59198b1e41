/*
 * No-op AnalyticsDelegate: every call discards its arguments.
 */
package com.valtavio.consumer.analytics

class EmptyAnalyticsDelegate : AnalyticsDelegate {

    override fun sendEvent(category: String?, action: String?, name: String?) = Unit

    override fun sendScreen(screenName: String?, screenId: Int, screen: String?) = Unit

    companion object {
        /**
         * Gives Java callers a static getter on the outer class.
         */
        @JvmStatic
        val instance = EmptyAnalyticsDelegate()
    }
}
