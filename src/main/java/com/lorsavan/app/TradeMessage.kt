/*
 * Carries a trade outcome as a success flag plus title and message text.
 */
package com.lorsavan.app

data class TradeMessage(val success: Boolean, val title: String, val message: String)
