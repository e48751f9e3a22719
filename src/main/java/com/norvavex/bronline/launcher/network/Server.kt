/*
 * One game server (an item of servers.json from the game server). No field is read yet, so Gson
 * fills nothing.
 */
package com.norvavex.bronline.launcher.network

class Server
