/*
 * Contract for screens that host a MainToolbar and set it up in initializeMainToolbar().
 */
package com.valtavio.consumer.features.navigation

interface MainToolbarDelegate {
    val mainToolbar: MainToolbar
    fun initializeMainToolbar()
}
