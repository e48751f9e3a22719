/*
 * Forwards a billing purchase request to the market analytics engine, copying each field of the
 * request unchanged into the engine's purchase report.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.common.MarketAnalytic
import com.norvavex.bronline.game.core.utils.payment.model.BillingPurchaseRequest

/**
 * Nothing is caught here, so any exception from reportPurchase propagates to the caller.
 */
suspend fun reportPurchaseRequest(
    paymentRequest: BillingPurchaseRequest
) {
    // Report purchase analytics using the Analytic engine.
    MarketAnalytic.getEngine().reportPurchase(
        playerId = paymentRequest.accountId,
        serverId = paymentRequest.server,
        amount = paymentRequest.summa,
        currency = paymentRequest.currency,
        nick = paymentRequest.account,
        productId = paymentRequest.productId,
        bc = paymentRequest.bc
    )
}
