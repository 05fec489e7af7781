package com.lorsavan.app

/**
 * Only priceImpact may be null; outputAmount is always present as text.
 */
data class SwapQuote(
    val outputAmount: String,
    val priceImpact: String?,
)
