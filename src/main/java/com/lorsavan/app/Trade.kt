/*
 * Holds one trade record as immutable type, amount, price and timestamp values.
 */
package com.lorsavan.app

data class Trade(
    val type: String,
    val amount: Double,
    val price: Double,
    val timestamp: String
)
