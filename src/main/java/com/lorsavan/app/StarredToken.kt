/*
 * Holds one starred mint together with the symbol and name saved for it.
 */
package com.lorsavan.app

data class StarredToken(val mint: String, val symbol: String, val name: String)
