/*
 * Market VIP limits (market-vip-limits.json). Parsed from the JSON archive; no field is read yet,
 * so Gson fills nothing.
 */
package com.norvavex.bronline.game.model.remote.response.marketplace

class MarketplaceLimitsResponse
