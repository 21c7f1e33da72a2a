/*
 * First switches Wi-Fi on when it is off, then registers the network with WifiManager and asks to
 * join it.
 */
package com.dorvavan.tzuchimedicalapp.utils

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

/**
 * Joins a Wi-Fi network through WifiManager, the way Android allowed apps to before API 29
 * (MyWiFi calls it only below API 28).
 */
@Suppress("DEPRECATION")
class WifiAutoConnectManager(private val wifiManager: WifiManager) {
    enum class WifiCipherType { WIFICIPHER_NOPASS }

    /** Adds the open network ssid and connects to it; false when either step is refused. */
    fun connect(ssid: String, password: String, type: WifiCipherType): Boolean {
        if (!wifiManager.isWifiEnabled) wifiManager.isWifiEnabled = true
        val config = WifiConfiguration()
        // WifiConfiguration expects a text SSID wrapped in double quotes: the ssid MyNet is stored
        // as "MyNet", quotes included.
        config.SSID = "\"" + ssid + "\""
        when (type) {
            WifiCipherType.WIFICIPHER_NOPASS -> config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        val networkId = wifiManager.addNetwork(config)
        // addNetwork gives -1 when refused, and the && then skips enableNetwork. Its true argument
        // disables the other saved networks so that this one is tried.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true)
    }
}
