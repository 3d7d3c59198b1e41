/*
 * An ArrayList of Notification whose overridden members each just call the ArrayList version, so
 * it behaves exactly like a plain ArrayList of Notification.
 */
package com.valtavio.consumer.features.notifications.models

class NotificationList : ArrayList<Notification>() {
    override fun contains(element: Notification): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    /**
     * Element lookups and removal match by Notification's equals, as ArrayList does.
     */
    override fun indexOf(element: Notification): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Notification): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): Notification {
        return super.removeAt(index)
    }

    override fun remove(element: Notification): Boolean {
        return super.remove(element)
    }
}
