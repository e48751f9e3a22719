/*
 * One completed purchase as handed to the analytics purchase report (see reportPurchaseRequest).
 */
package com.norvavex.bronline.game.core.utils.payment.model

data class BillingPurchaseRequest(
    val accountId: Int,
    val server: Int,
    val summa: String,
    val currency: String,
    val account: String,
    val productId: String,
    val bc: Int
)
