/*
 * Tests MainActivity under Robolectric by sending real method calls through a MethodChannel on the
 * activity's messenger and reading the decoded replies. Each test gets a newly created activity
 * with its channels already registered, and call fails unless exactly one reply arrives. The tests
 * cover window flags, the keyguard, ringtone preview and volume, notification state, settings
 * screens, unknown methods and the connectivity check.
 */
package tm.bedew.bedew

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.WindowManager

import messaging.MethodChannel
import messaging.RecordingResult

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource

// Starts MainActivity under Robolectric and drives its channels as the UI side would.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance for each test, and setup runs onCreate, so every test starts
     * with its handlers registered.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(channel: String, method: String, arguments: Any? = null): RecordingResult {
        val result = RecordingResult()
        MethodChannel(activity.messenger, channel).invokeMethod(method, arguments, result)
        // Exactly one reply per call; no reply, or two, fails here.
        assertEquals(1, result.replies.size)
        return result
    }

    private fun callActivity(method: String, arguments: Any? = null) = call(MainActivity.ACTIVITY_CHANNEL, method, arguments)

    @Test
    fun startsWithItsOwnManifestAndKeepsTheScreenOn() {
        assertEquals("tm.bedew.bedew", activity.packageName)
        // true sets FLAG_KEEP_SCREEN_ON, and a non-boolean such as "yes" clears it rather than
        // failing.
        callActivity("keepScreenOn", true)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        callActivity("keepScreenOn", "yes")
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    @Config(shadows = [DismissRecorder::class])
    fun windowAndTask() {
        // Only the type of the reply is checked, not its value.
        assertTrue(callActivity("moveTaskToBack").value is Boolean)

        callActivity("offerShowing", true)
        assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)
        // A null argument clears both flags.
        callActivity("offerShowing", null)
        assertFalse(shadowOf(activity).showWhenLocked || shadowOf(activity).turnScreenOn)

        assertEquals("success", callActivity("dismissKeyguard").replies.single())
        assertSame(activity, DismissRecorder.requestedFor)
    }

    // Robolectric's own KeyguardManager fails a request without a callback; this one notes who asked.
    @Implements(KeyguardManager::class)
    class DismissRecorder : ShadowKeyguardManager() {
        @Implementation
        public override fun requestDismissKeyguard(activity: Activity, callback: KeyguardManager.KeyguardDismissCallback?) {
            // requestedFor lives in the companion, so the test can read it whichever shadow
            // instance handled the request.
            requestedFor = activity
        }

        companion object {
            var requestedFor: Activity? = null
        }
    }

    @Test
    fun ringtonePreviewAndVolume() {
        val uri = Uri.parse("content://media/internal/audio/media/7")
        // Registers media info with a duration of 1000 ms for this data source, so the shadow
        // player can prepare it; the second uri below has no info, so preparing it fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), ShadowMediaPlayer.MediaInfo(1000, 0))
        callActivity("previewRingtone", uri.toString())
        val player = activity.preview!!
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        // The volumeControlStream of the built attributes maps back to STREAM_RING.
        assertEquals(AudioManager.STREAM_RING, shadowOf(player).audioAttributes.volumeControlStream)

        callActivity("stopPreview")
        assertNull(activity.preview)
        // stopPreview released the player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)

        // A sound that can't be played still answers success, and nothing plays.
        assertEquals("success", callActivity("previewRingtone", "content://nowhere/1").replies.single())
        assertNull(activity.preview)

        val audio = activity.getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        // A ring volume of 5 comes back as the answer to offerVolume.
        assertEquals(5, callActivity("offerVolume").value)
    }

    @Test
    fun notificationState() {
        val notifications = activity.getSystemService(NotificationManager::class.java)!!
        notifications.createNotificationChannel(NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_HIGH))
        notifications.createNotificationChannel(NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE))
        assertEquals(true, callActivity("notificationsEnabled", "offers").value)
        // A channel at IMPORTANCE_NONE reports false even while the app's notifications are on.
        assertEquals(false, callActivity("notificationsEnabled", "muted").value)
        // Turning off the app's notifications makes even the high-importance channel report false.
        shadowOf(notifications).setNotificationsEnabled(false)
        assertEquals(false, callActivity("notificationsEnabled", "offers").value)

        // The expected value comes from the manager itself, so the reply must match it whatever it
        // is.
        assertEquals(notifications.canUseFullScreenIntent(), callActivity("canUseFullScreenIntent").value)
    }

    @Test
    fun settingsScreens() {
        // The shadow records each started activity, and nextStartedActivity returns them in order.
        val started = shadowOf(activity)
        callActivity("openNotificationSettings")
        var intent = started.nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.action)
        assertEquals("tm.bedew.bedew", intent.getStringExtra("android.provider.extra.APP_PACKAGE"))

        callActivity("openSoundSettings")
        assertEquals("android.settings.SOUND_SETTINGS", started.nextStartedActivity.action)

        callActivity("openFullScreenIntentSettings")
        intent = started.nextStartedActivity
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", intent.action)
        // Full-screen-intent settings are opened with a package: data uri for this app.
        assertEquals("package:tm.bedew.bedew", intent.dataString)

        callActivity("openOfferChannelSettings", "offers")
        intent = started.nextStartedActivity
        assertEquals("android.settings.CHANNEL_NOTIFICATION_SETTINGS", intent.action)
        assertEquals("offers", intent.getStringExtra("android.provider.extra.CHANNEL_ID"))
        // A non-string channel argument, here 3, still opens the screen, with an empty channel id.
        callActivity("openOfferChannelSettings", 3)
        assertEquals("", started.nextStartedActivity.getStringExtra("android.provider.extra.CHANNEL_ID"))
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        assertEquals("notImplemented", callActivity("fly").replies.single())
        assertEquals("notImplemented", call(MainActivity.CONNECTIVITY_CHANNEL, "fly").replies.single())
    }

    @Test
    fun connectivityCheck() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Wi-Fi plus VPN without NET_CAPABILITY_INTERNET answers ["none"]. The decoded reply is an
        // org.json JSONArray, so the test compares text.
        assertEquals(JSONArray(listOf("none")).toString(), call(MainActivity.CONNECTIVITY_CHANNEL, "check").value.toString())

        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // With internet, each transport is listed, wifi before vpn.
        assertEquals(JSONArray(listOf("wifi", "vpn")).toString(), call(MainActivity.CONNECTIVITY_CHANNEL, "check").value.toString())
    }
}
