/*
 * Names the three user types as plain enum constants carrying no data.
 */
package com.valtavio.consumer.features.users

enum class UserType {
    LOYALTY,
    WELLNESS,
    RXSOLUTIONS
}
