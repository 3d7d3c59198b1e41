package com.valtavio.consumer.analytics

/**
 * Defines supported Analytics methods
 */
interface AnalyticsDelegate {

    /**
     * Records a user action; any of the three parts may be null.
     */
    fun sendEvent(category: String?, action: String?, name: String?)

    /**
     * Sends a screen view event to Google Analytics.
     */
    fun sendScreen(screenName: String?, screenId: Int = 0, screen: String? = null)
}
