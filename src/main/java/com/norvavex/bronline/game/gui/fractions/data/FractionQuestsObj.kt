/*
 * Fraction tasks (fractionTask.json). Parsed from the JSON archive; no field is read yet, so Gson
 * fills nothing.
 */
package com.norvavex.bronline.game.gui.fractions.data

class FractionQuestsObj
