/*
 * Inflates a layout in this ViewGroup's context, with the group as its parent.
 */
package com.valtavio.consumer.common.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

/**
 * When attachToRoot is true, the group itself is returned rather than the inflated view.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layout, this, attachToRoot)
