/*
 * App configuration (app-config.json from the game server). No field is read yet, so Gson fills
 * nothing.
 */
package com.norvavex.bronline.game.model.remote.response.app

class AppConfigResponse
