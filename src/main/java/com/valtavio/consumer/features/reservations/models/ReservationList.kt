/*
 * A named ArrayList of Reservation whose overrides only delegate to ArrayList, so it behaves as a
 * plain ArrayList, matching elements through the data class's generated equals.
 */
package com.valtavio.consumer.features.reservations.models

import java.util.ArrayList

class ReservationList : ArrayList<Reservation>() {

    override fun contains(element : Reservation): Boolean = super.contains(element)
    override fun indexOf(element : Reservation): Int      = super.indexOf(element)
    override fun lastIndexOf(element : Reservation): Int  = super.lastIndexOf(element)
    override fun remove(element : Reservation): Boolean   = super.remove(element)
    override fun removeAt(index: Int): Reservation        = super.removeAt(index)
    override val size: Int                                get() = super.size
}
