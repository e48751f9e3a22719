/*
 * One car colour (an item of car-colors.json). Parsed from the JSON archive; no field is read yet,
 * so Gson fills nothing.
 */
package com.norvavex.bronline.game.core.viewmodel

class CarColorsNewModel
