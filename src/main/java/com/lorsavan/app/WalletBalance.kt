/*
 * Holds two Double balances, sol and tokenBalance, with data-class equality and copy.
 */
package com.lorsavan.app

data class WalletBalance(
    val sol: Double,
    val tokenBalance: Double
)
