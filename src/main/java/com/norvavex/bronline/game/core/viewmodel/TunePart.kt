/*
 * One tune screen (an item of tune-screens.json). Parsed from the JSON archive; no field is read
 * yet, so Gson fills nothing.
 */
package com.norvavex.bronline.game.core.viewmodel

class TunePart
