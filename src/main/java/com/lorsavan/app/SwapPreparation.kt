package com.lorsavan.app

/**
 * expectedOutput is nullable, so callers must handle a missing estimate.
 */
data class SwapPreparation(
    val transaction: String,
    val expectedOutput: Double?,
)
