/*
 * Feeds messages to MyFirebaseMessagingService and reads what NotificationManager shows through
 * its shadow, checking which messages produce a notification and where tapping it leads. The last
 * test launches the app and checks what start-up stores about the device, how a missing FCM token
 * is handled, and that only the notification permission request follows.
 */
package com.dorvavan.tzuchimedicalapp

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.dorvavan.tzuchimedicalapp.services.MyFirebaseMessagingService
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class NotificationTest : AppTest() {
    /**
     * A getter, so each read returns the notifications posted up to that moment.
     */
    private val notifications get() =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun receive(vararg data: Pair<String, String>) {
        // The builder takes the destination; each pair is added as a data entry of the message.
        val message = RemoteMessage.Builder("to").apply { for ((k, v) in data) addData(k, v) }.build()
        // setupService builds a fresh service through its lifecycle for each message before
        // handing it the message.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
    }

    @Test
    fun aMessageWithTitleAndBodyBecomesANotificationThatOpensMainActivity() {
        // A message carrying its title and body as plain data keys.
        receive("title" to "門診異動", "body" to "明日上午門診停診")
        // the same in the notification part (gcm.n.* is how Firebase carries it)
        receive("gcm.n.e" to "1", "gcm.n.title" to "掛號提醒", "gcm.n.body" to "您明天有掛號")

        val shown = notifications.single()   // each message replaces the last one
        assertEquals("掛號提醒", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("您明天有掛號", shown.extras.getString(Notification.EXTRA_TEXT))
        // Posted on the app's default channel.
        assertEquals(context.getString(R.string.default_notification_channel_id), shown.channelId)
        // Tapping the notification opens MainActivity: the pending intent's saved intent names
        // that class.
        assertEquals(MainActivity::class.java.name,
            shadowOf(shown.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun aMessageWithoutBothTitleAndBodyShowsNothing() {
        // A title without a body.
        receive("title" to "門診異動")
        // A body without a title, sent in the notification keys.
        receive("gcm.n.e" to "1", "gcm.n.body" to "您明天有掛號")
        // Neither partial message produces a notification.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun startRecordsTheDeviceAndGoesOnWithoutFirebaseOrAStore() {
        // a device forwards Settings.System's android_id to Settings.Secure; Robolectric has neither
        Settings.System.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5f2c8a91d04b7e36")
        val activity = launch()

        val data = MyData(context)
        // Robolectric reports "robolectric" as both the manufacturer and the model.
        assertEquals(listOf("5f2c8a91d04b7e36", "Android", Build.VERSION.RELEASE, "robolectric", "robolectric"),
            listOf("DeviceUUID", "DeviceOS", "DeviceOSVer", "DeviceManufacturer", "DeviceModel").map { data.getString(it, "") })
        // Firebase gives no token here: the failure is logged and nothing stored
        waitFor("the FCM failure") {
            ShadowLog.getLogs().any { it.msg == "Fetching FCM registration token failed" }
        }
        // The empty default is returned because no token was stored.
        assertEquals("", data.getString("FcmToken", ""))
        // it asks for the notification permission; no update is found: no update flow, the app stays
        val asked = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.toList())
        // No second activity was started, so no update flow began.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(!activity.isFinishing)
    }
}
