/*
 * Orders RustoreProductDetailsItem entries by ascending product price.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.ui.donate.RustoreProductDetailsItem

class RustoreProductPriceComparator<T> : Comparator<T> {
    /**
     * Any element that is not a RustoreProductDetailsItem throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int {
        // Compare the products based on their price.
        return compareValues((a as RustoreProductDetailsItem).product.price, (b as RustoreProductDetailsItem).product.price)
    }
}
