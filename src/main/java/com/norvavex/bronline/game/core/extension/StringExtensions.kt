/*
 * String helpers: an explicit empty string, and number parses that give zero for text that is not
 * a number.
 */
package com.norvavex.bronline.game.core.extension

fun String.Companion.empty(): String = ""

fun String.toDoubleOrZero(): Double = toDoubleOrNull() ?: 0.0

fun String.toFloatOrZero(): Float = toFloatOrNull() ?: 0f
