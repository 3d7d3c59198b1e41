package com.valtavio.consumer.features.shared

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import androidx.core.util.Pair
import com.valtavio.consumer.R
import com.valtavio.consumer.features.navigation.MainToolbarDelegate
import com.valtavio.consumer.features.navigation.ToolbarDelegate

/**
 * Helper class to find commonly shared views for SharedElementTransitions.
 * 
 */
object SharedElementTransitionHelper {

    /**
     * Find the main toolbar from the given activity. If the given activity does not implement the 
     * [MainToolbarDelegate] then an exception will be thrown.
     * 
     * @param activity implementing a [MainToolbarDelegate]
     * 
     * @return pair with view and transition name
     */
    @JvmStatic
    fun findMainToolbar(activity: Activity): Pair<View, String> {
        // The safe cast turns a wrong activity type into an IllegalArgumentException with a clear
        // message instead of a ClassCastException.
        val toolbarDelegate = activity as? MainToolbarDelegate 
            ?: throw IllegalArgumentException("Activity must implement MainToolbarDelegate")
        val toolbar = toolbarDelegate.mainToolbar
        val transitionName = activity.resources.getString(R.string.transition_toolbar_main)
        return Pair(toolbar, transitionName)
    }

    /**
     * Find the toolbar from the given activity. If the given activity does not implement the
     * [ToolbarDelegate] then an exception will be thrown.
     * 
     * @param activity implementing a [ToolbarDelegate]
     * 
     * @return pair with view and transition name
     */
    @JvmStatic
    fun findSecondaryToolbar(activity: Activity): Pair<View, String> {
        val toolbarDelegate = activity as? ToolbarDelegate
            ?: throw IllegalArgumentException("Activity must implement ToolbarDelegate")
        val toolbar = toolbarDelegate.toolbar as View
        val transitionName = activity.resources.getString(R.string.transition_toolbar)
        return Pair(toolbar, transitionName)
    }

    /**
     * Find the status and navigation bars from the given activity.
     *
     * @param activity to find status and navigation bars
     *
     * @return list of pair with view and transition name
     */
    @JvmStatic
    fun findStatusAndNavBars(activity: Activity): List<Pair<View, String>> {
        val items = mutableListOf<Pair<View, String>>()
        // Either bar view may be missing, and is then skipped, so the result can hold zero, one or
        // two pairs.
        activity.findViewById<View>(android.R.id.statusBarBackground)?.let {
            items.add(Pair(it, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
        }
        activity.findViewById<View>(android.R.id.navigationBarBackground)?.let {
            items.add(Pair(it, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
        }
        return items
    }

    /**
     * Postpone shared element transition until the window's view hierarchy has been pre-drawn
     *
     * @param activity where the transition is happening
     */
    @JvmStatic
    fun postponeEnterTransitionUntilWindowDecorViewPreDraw(activity: Activity) {
        // Postponed first so the transition cannot start before the listener below has seen a
        // laid-out window.
        activity.postponeEnterTransition()

        activity.window.decorView.run {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on the first pre-draw so startPostponedEnterTransition runs only
                    // once rather than on every frame. The observer is read again here because the
                    // one read at registration may no longer be alive.
                    viewTreeObserver.removeOnPreDrawListener(this)
                    activity.startPostponedEnterTransition()
                    // Returning true lets this first frame draw.
                    return true
                }
            })
        }
    }
}
