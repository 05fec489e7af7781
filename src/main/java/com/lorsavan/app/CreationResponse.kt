/*
 * Holds only a transaction string, kept in whatever encoding it arrives in.
 */
package com.lorsavan.app

data class CreationResponse(
    val transaction: String
)
