/*
 * A RuStore billing product shown in the donate list (ordered by RustoreProductPriceComparator).
 */
package com.norvavex.bronline.game.ui.donate

import ru.rustore.sdk.billingclient.model.product.Product

class RustoreProductDetailsItem(val product: Product)
