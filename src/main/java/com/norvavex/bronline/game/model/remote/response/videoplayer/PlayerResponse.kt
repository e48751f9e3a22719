/*
 * Cinematic player data (cinematic.json). Parsed from the JSON archive; no field is read yet, so
 * Gson fills nothing.
 */
package com.norvavex.bronline.game.model.remote.response.videoplayer

class PlayerResponse
