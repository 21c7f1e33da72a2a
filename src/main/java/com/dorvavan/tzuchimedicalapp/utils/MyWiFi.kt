/*
 * Decides whether the device is on one specific Wi-Fi network and, when it is not, steers the user
 * toward getting there. checkDorvavanWifi is the entry point. It walks a fixed chain of gates
 * (coarse location permission, a location provider, Wi-Fi on) and stops at the first that fails,
 * after showing a prompt or permission request. Past the gates it reads the SSID through getSSID's
 * fallbacks and compares it, ignoring case, with DORVAVAN_WIFI_SSID. inHospital then chooses
 * between an off-site message and a settings prompt or automatic connect. Every prompting branch
 * returns false, so callers must call again after the user acts.
 */
package com.dorvavan.tzuchimedicalapp.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.common.base.Ascii
import com.dorvavan.tzuchimedicalapp.R

class MyWiFi {
    companion object {
        private val myTag = this::class.java.canonicalName
        private const val DORVAVAN_WIFI_SSID = "i_Dorvavan_Wifi"
        private const val LIMITED_TO_HOSPITAL_USE = ""
        private const val WIFI_SSID_UNKNOWN : String = "<unknown ssid>"

        /**
         * Returns true when the current SSID matches the target ignoring ASCII case, and also when
         * the SSID comes back as the unknown placeholder. Every other outcome returns false after
         * showing something to the user.
         */
        fun checkDorvavanWifi(activity: Activity): Boolean {
            // The gates come first because recent Android versions hide the SSID, reporting the
            // unknown placeholder, while location permission is missing or location is off.
            if (!checkLocationPermission(activity)) {
                requestLocationPermission(activity)
                return false
            }
            if (!isGpsEnabled(activity.application)) {
                requestGps(activity)
                return false
            }
            val wifiManager = getWifiManager(activity)
            if (!wifiManager.isWifiEnabled) {
                requestEnableWifi(activity)
                return false
            }

            val wifiSSID = getSSID(activity)
            // Guava's Ascii.toUpperCase changes only ASCII letters, so an SSID differing from the
            // constant only in letter case compares equal.
            val ssidUpper = Ascii.toUpperCase(wifiSSID)
            val dorvavanWifiUpper = Ascii.toUpperCase(DORVAVAN_WIFI_SSID)
            if (wifiSSID == WIFI_SSID_UNKNOWN) {
                return true
            } else if (ssidUpper == dorvavanWifiUpper) {
                return true
            } else if (!inHospital(activity)) {
                MyDialog.showMessage(activity, "", "您目前不在院區，請至院內，再試一次(目前 WIFI : $wifiSSID)")
                return false
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                requestSetWifiToDorvavan(activity)
                return false
            } else {
                MyDialog.showMessage(activity, "", "正在設定院內WIFI，請稍後再試")
                WifiAutoConnectManager(wifiManager).connect(DORVAVAN_WIFI_SSID, "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS)
                return false
            }
        }

        private fun checkLocationPermission(activity: Activity): Boolean {
            val permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
            return (permission == PackageManager.PERMISSION_GRANTED)
        }

        private fun requestLocationPermission(activity: Activity) {
            // The rationale flag is false before the first request and after the user declined
            // further asks. Those cases go to the system request with code 100, while an earlier
            // plain denial gets a dialog leading to the app's details settings page.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 100)
            } else {
                MyDialog.showDialog(
                    activity,
                    "",
                    "欲使用此功能，需存取位置\n請至應用程式資訊的[權限]，允許存取[位置]項目",
                    activity.getString(R.string.btn_confirm), activity.getString(R.string.btn_cancel),
                    { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)
                        )
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }, true, { dialog: DialogInterface, _ -> dialog.dismiss() }
                )
            }
        }

        private fun isGpsEnabled(application: Application): Boolean {
            val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // Either the GPS or the network provider counts as location being on.
            return gpsEnabled || networkEnabled
        }

        private fun requestGps(activity: Activity) {
            MyDialog.showDialog(
                activity,
                "開啟定位(GPS)功能",
                "欲使用此功能，需開啟定位(GPS)功能\n請至[設定]，開啟[定位]功能",
                activity.getString(R.string.btn_confirm), activity.getString(R.string.btn_cancel),
                { _, _ -> activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
                true, { dialog: DialogInterface, _ -> dialog.dismiss() }
            )
        }

        @SuppressLint("MissingPermission")
        private fun inHospital(activity: Activity): Boolean {
            val wifiManager = getWifiManager(activity)
            // scanResults holds the latest completed scan and no new scan is started here, so a
            // stale or empty list falls through to the saved-network check.
            val foundList = wifiManager.scanResults
            for (scanResult in foundList) {
                Log.d(myTag, "Scan Result SSID : ${scanResult.SSID}")
                val ssid = Ascii.toUpperCase(scanResult.SSID)
                val dorvavanWifiSSID = Ascii.toUpperCase(DORVAVAN_WIFI_SSID)
                if (ssid == dorvavanWifiSSID) {
                    return true
                }
            }
            val configuredList = getWifiConfiguration(activity)
            for (wifiConfiguration in configuredList) {
                Log.d(myTag, "wifiConfiguration.SSID : ${wifiConfiguration.SSID}")
                // Saved SSIDs are stored inside double quotes, so the quotes are stripped before
                // comparing. A saved entry for the target counts as on site even when that network
                // is out of range.
                val ssid = Ascii.toUpperCase(wifiConfiguration.SSID.replace("\"", "").trim())
                val dorvavanWifiSSID = Ascii.toUpperCase(DORVAVAN_WIFI_SSID)
                if (ssid == dorvavanWifiSSID) {
                    return true
                }
            }
            return false
        }

        private fun requestEnableWifi(activity: Activity) {
            MyDialog.showDialog(
                activity,
                "",
                "",
                activity.getString(R.string.btn_confirm), activity.getString(R.string.btn_cancel),
                { _, _ -> activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) },
                true, { dialog: DialogInterface, _ -> dialog.dismiss() }
            )
        }

        private fun requestSetWifiToDorvavan(activity: Activity) {
            val wifiSSID = getSSID(activity)
            MyDialog.showDialog(
                activity,
                "",
                "請將 WIFI 連線改為 i_Dorvavan_Wifi，再試一次(目前 WIFI : $wifiSSID)",
                activity.getString(R.string.btn_confirm), activity.getString(R.string.btn_cancel),
                { _, _ -> activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) },
                true, { dialog: DialogInterface, _ -> dialog.dismiss() }
            )
        }

        @SuppressLint("MissingPermission")
        private fun getSSID(activity: Activity): String {
            val wifiManager = getWifiManager(activity)
            val connectivityManager = getConnectivityManager(activity)
            val wifiInfo = wifiManager.connectionInfo
            val networkId = wifiInfo.networkId

            var wifiSSID = if (wifiManager.isWifiEnabled) {
                // SSIDs are reported in double quotes when they decode as UTF-8, so "\"Ward\""
                // becomes Ward. With Wi-Fi off, this first stage yields an empty string.
                val trimmed = wifiInfo.ssid.replace("\"", "").trim()
                Log.d(myTag, "1. wifiSSID: $trimmed")
                trimmed
            } else {
                ""
            }

            // Fall back to the active network's extra info
            if (wifiSSID.isEmpty() || wifiSSID == "" || wifiSSID == WIFI_SSID_UNKNOWN) {
                if (
                    (connectivityManager != null)
                    &&
                    (connectivityManager.activeNetworkInfo != null)
                ) {
                    val mWifi: NetworkInfo? = connectivityManager.activeNetworkInfo
                    if (mWifi != null && mWifi.isConnected && mWifi.extraInfo != null) {
                        wifiSSID = mWifi.extraInfo.replace("\"", "").trim()
                        Log.d(myTag, "2. wifiSSID: $wifiSSID")
                    }
                }
            }

            // Fall back to the configured network with the current network id
            if (wifiSSID.isEmpty() || wifiSSID == "" || wifiSSID == WIFI_SSID_UNKNOWN) {
                Log.d(myTag, "networkId: $networkId")
                val configuredNetworks: List<WifiConfiguration> = getWifiConfiguration(activity)
                // The loop does not break, so the last saved entry with a matching id wins. With
                // no match, the earlier value is returned and may still be empty or the
                // placeholder.
                for (wifiConfiguration in configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        wifiSSID = wifiConfiguration.SSID.replace("\"", "").trim()
                        Log.d(myTag, "3. wifiSSID: $wifiSSID")
                    }
                }
            }
            return wifiSSID
        }

        private fun getWifiManager(activity: Activity): WifiManager {
            return activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }

        private fun getConnectivityManager(activity: Activity): ConnectivityManager {
            return activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }

        @SuppressLint("MissingPermission")
        private fun getWifiConfiguration(activity: Activity): List<WifiConfiguration> {
            val context = activity.applicationContext
            val wifiManager = getWifiManager(activity)
            // Permission requests are asynchronous, so this call reads configuredNetworks with
            // whatever access is already granted. A null list becomes empty, so both callers'
            // loops find nothing.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
                ||
                (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                        != PackageManager.PERMISSION_GRANTED)
            ) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE),
                    9999
                )
            }
            return wifiManager.configuredNetworks ?: listOf()
        }
    }
}
