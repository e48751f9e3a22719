/*
 * Tracks whether the device has internet for the launcher and shows toasts when it drops or
 * returns. register reads the active network once, then installs a system callback. Both paths
 * report through the caller's callbackLost and callbackAvailable and update the shared
 * isInternetAvailable flag. The connectivity manager and callback stay in static fields until
 * unregister removes the callback and clears them, so calls should be paired. getNetworkType is
 * independent and labels the current transport for error reports.
 */
package com.norvavex.bronline.launcher.update

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.widget.Toast
import com.norvavex.bronline.R
import com.norvavex.bronline.game.core.extension.ifFalse
import com.norvavex.bronline.game.core.utils.crashlyticsLog

class NetworkConnectionChecker {
    companion object {

        private var connectivityManager: ConnectivityManager? = null
        private var networkCallback: ConnectivityManager.NetworkCallback? = null

        /**
         * Starts true, so onAvailable stays quiet until a loss has been recorded.
         */
        @JvmStatic
        var isInternetAvailable = true

        @JvmStatic
        fun register(
            context: Context?,
            callbackLost: () -> Unit,
            callbackAvailable: () -> Unit
        ) {
            // A null context leaves the manager null, so the capability check fails and no
            // callback is registered.
            connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

            val builder = NetworkRequest.Builder()
            // The request matches only networks that offer the internet capability.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

            val currentNetwork = connectivityManager?.activeNetwork
            val caps = connectivityManager?.getNetworkCapabilities(currentNetwork)
            // Sets the initial state before any callback arrives; a network without the internet
            // capability counts as offline.
            if (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
                isInternetAvailable = true
            } else {
                noInternetToast(context) {
                    callbackLost()
                    isInternetAvailable = false
                }
            }

            // Networks with internet that are up now; losing one of several (Wi-Fi while
            // cellular stays) is no loss of the internet.
            val availableNetworks = mutableSetOf<Network>()
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onLost(network: Network) {
                    super.onLost(network)
                    availableNetworks.remove(network)
                    if (availableNetworks.isNotEmpty()) return
                    noInternetToast(context) {
                        callbackLost()
                        isInternetAvailable = false
                    }
                }

                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    availableNetworks.add(network)
                    // Only a transition from offline shows the restored toast, so repeated
                    // onAvailable calls do nothing.
                    isInternetAvailable.ifFalse {
                        availableInternetToast(context) {
                            callbackAvailable()
                            isInternetAvailable = true
                        }
                    }
                }
            }

            networkCallback?.let {
                connectivityManager?.registerNetworkCallback(
                    builder.build(),
                    it
                )
            }
        }

        @JvmStatic
        fun noInternetToast(context: Context?, callback: () -> Unit) {
            // With a null context there is no toast, no callback and no change to the flag.
            context?.let {
                Toast.makeText(it, it.getString(R.string.fragment_main_no_internet_short), Toast.LENGTH_SHORT).show()
                crashlyticsLog(it.getString(R.string.fragment_main_no_internet_short))
                callback.invoke()
            }
        }

        @JvmStatic
        fun availableInternetToast(context: Context?, callback: () -> Unit) {
            context?.let {
                crashlyticsLog(it.getString(R.string.fragment_main_connection_restored))
                Toast.makeText(it, it.getString(R.string.fragment_main_connection_restored), Toast.LENGTH_SHORT).show()
                callback.invoke()
            }
        }

        @JvmStatic
        fun unregister() {
            networkCallback?.let {
                connectivityManager?.unregisterNetworkCallback(it)
            }
            // Clearing both fields lets a later register start fresh, and a second unregister
            // finds nothing to remove.
            networkCallback = null
            connectivityManager = null
        }

        @JvmStatic
        fun getNetworkType(context: Context): String {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork
                ?: return "No connection"

            val capabilities = connectivityManager.getNetworkCapabilities(network)
                ?: return "No connection"

            // Проверка типа соединения
            return when {
                // Checks run in order, so a network with both Wi-Fi and cellular transports
                // reports "Wi-Fi".
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)  -> "Bluetooth"
                else -> "Unknown"
            }
        }
    }
}
