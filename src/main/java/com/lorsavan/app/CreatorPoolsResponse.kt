/*
 * Pairs a list of pools with a total fee kept as text, like each pool's fee.
 */
package com.lorsavan.app

data class CreatorPoolsResponse(
    val pools: List<CreatorPool>,
    val totalFees: String
)
