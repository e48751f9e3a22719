/*
 * Shared JSON property and preference keys for the analytics payloads; JvmName fixes the name of
 * the Java facade class.
 */
@file:JvmName("AnalyticEngineYandexAppMetricaKt")

package com.norvavex.bronline.common

const val PLAYER_ID_SERVER_ID_KEY = "player_id_server_id"

const val VALUE_KEY = "value"

const val INAPP_KEY = "inapp"

const val GAID_KEY = "gaid"

const val EXTERNAL_ID_KEY = "external_id"

const val INSTALL_REPORTED_KEY = "install_reported"

const val UA_KEY = "ua"

const val UA_PROPERTY_KEY = "http.agent"

const val NICK_SERVER_CUSTOM_KEY = "nick_server"
