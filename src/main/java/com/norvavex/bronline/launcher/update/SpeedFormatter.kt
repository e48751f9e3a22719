/*
 * Turns a speed into text. Raw mode gives up to six decimals, so 1.5 becomes "1.5". UI mode shows
 * values below speedValue as "0.00", values up to 0.01 as "0.01", and anything else with two
 * decimals.
 */
package com.norvavex.bronline.launcher.update

import java.text.DecimalFormat

class SpeedFormatter(private val speedValue: Double) {
    private val df2 = DecimalFormat("0.00")
    private val df6 = DecimalFormat("0.######")

    fun format(value: Double, disableUiFormat: Boolean = false): String {
        return if (disableUiFormat) {
            df6.format(value)
        } else {
            when {
                value < speedValue -> "0.00"
                speedValue <= value && value <= 0.01 -> "0.01"
                else -> df2.format(value)
            }
        }
    }
}
