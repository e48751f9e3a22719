/*
 * Awards (awards.json). Parsed from the JSON archive; no field is read yet, so Gson fills nothing.
 */
package com.norvavex.bronline.game.model.remote.response.bprewards

class BpRewardsResponse
