/*
 * Network helpers.
 */
package com.norvavex.bronline.game.core.utils

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The first non-loopback IPv4 address of the device's interfaces, "" when there is none or the
 * interfaces cannot be read.
 */
fun getIPAddress(): String = try {
    NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
        ?.hostAddress ?: ""
} catch (e: Exception) {
    ""
}
