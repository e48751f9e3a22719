/*
 * Orders RustoreProductDetailsItem entries by ascending product price.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.ui.donate.RustoreProductDetailsItem

class RustoreProductPriceComparator : Comparator<RustoreProductDetailsItem> {
    override fun compare(a: RustoreProductDetailsItem, b: RustoreProductDetailsItem): Int {
        // Compare the products based on their price.
        return compareValues(a.product.price, b.product.price)
    }
}
