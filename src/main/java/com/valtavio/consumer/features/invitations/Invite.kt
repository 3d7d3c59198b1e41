/*
 * Holds one invitee's name, email and phone number, which are read and written as JSON under short
 * keys and passed between Android components as a Parcelable. The Parcel constructor reads the
 * four strings in the same order that writeToParcel writes them, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.valtavio.consumer.features.invitations

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Simple model class that represents a person to be invited.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Invite : Parcelable {
    /**
     * Jackson maps this field to the JSON key in ALIAS_FIRST_NAME, not to the property name, and
     * skips any JSON keys that are not declared.
     */
    @JsonProperty(ALIAS_FIRST_NAME)
    var firstName: String? = null

    @JsonProperty(ALIAS_LAST_NAME)
    var lastName: String? = null

    @JsonProperty(ALIAS_EMAIL)
    var email: String? = null

    @JsonProperty(ALIAS_PHONE_NUMBER)
    var phoneNumber: String? = null

    constructor()
    /**
     * The read order must match writeToParcel exactly, because all four values are strings and a
     * reorder would swap them without any error.
     */
    constructor(`in`: Parcel) : this() {
        firstName = `in`.readString()
        lastName = `in`.readString()
        email = `in`.readString()
        phoneNumber = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null fields are written as null strings and come back as null when read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeString(phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Invite> = object : Parcelable.Creator<Invite> {
            override fun createFromParcel(`in`: Parcel): Invite {
                return Invite(`in`)
            }

            // Returns empty slots for the framework to fill.
            override fun newArray(size: Int): Array<Invite?> {
                return arrayOfNulls(size)
            }
        }
        const val ALIAS_FIRST_NAME = "FN"
        const val ALIAS_LAST_NAME = "LN"
        const val ALIAS_EMAIL = "E"
        const val ALIAS_PHONE_NUMBER = "PH"
    }
}
