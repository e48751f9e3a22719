/*
 * One YouTuber account (an item of listOfYoutubers.json from the game server). No field is read
 * yet, so Gson fills nothing.
 */
package com.norvavex.bronline.game.gui.chooseserver.model

class YoutuberAcc
