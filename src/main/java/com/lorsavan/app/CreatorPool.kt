/*
 * One pool record; name and symbol are nullable, and the fee is kept as text.
 */
package com.lorsavan.app

data class CreatorPool(
    val poolAddress: String,
    val baseMint: String,
    val tokenName: String?,
    val tokenSymbol: String?,
    val creatorQuoteFee: String
)
