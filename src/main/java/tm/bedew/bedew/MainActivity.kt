/*
 * Hosts the app's messenger and, in onCreate, registers two channel handlers on it: one for
 * activity calls and one for connectivity. It also keeps the window's lock-screen flags and at
 * most one ringtone preview player, which the tests change through the activity channel.
 */
package tm.bedew.bedew

import android.app.Activity
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle

import engine.EngineMessenger

import platform.ActivityMethodHandler

import wrapper.MultiTypeDelegate

class MainActivity : Activity() {
    // The messenger the UI side talks to the app through.
    val messenger = MultiTypeDelegate(0, EngineMessenger())

    /**
     * Set only after a preview has started, and cleared by stopPreview, so it is null whenever
     * nothing is playing.
     */
    internal var preview: MediaPlayer? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so both channels answer once the activity is created; the tests
        // show unknown methods on either channel getting notImplemented.
        messenger.setMessageHandler(ACTIVITY_CHANNEL, MultiTypeDelegate(0, ActivityMethodHandler(0, this)))
        val connectivity = MultiTypeDelegate(0, getSystemService(ConnectivityManager::class.java))
        messenger.setMessageHandler(CONNECTIVITY_CHANNEL, MultiTypeDelegate(0, MultiTypeDelegate(0, connectivity)))
    }

    // While an offer shows, the activity shows over the lock screen and turns the screen on.
    fun setOfferShowing(showing: Boolean) {
        // Both flags take the same value; the tests show a null argument clearing both.
        setShowWhenLocked(showing)
        setTurnScreenOn(showing)
    }

    // Plays the sound at uri on the ring stream, in place of any earlier preview.
    fun previewRingtone(uri: String) {
        // Stops and releases the earlier player first, so a failure below still leaves preview
        // null.
        stopPreview()
        val player = MediaPlayer()
        try {
            // The legacy STREAM_RING type makes the sound follow the ring volume.
            player.setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_RING).build())
            player.setDataSource(this, Uri.parse(uri))
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
            throw e
        }
        preview = player
    }

    fun stopPreview() {
        preview?.let {
            it.stop()
            it.release()
        }
        preview = null
    }

    companion object {
        const val ACTIVITY_CHANNEL = "tm.bedew.bedew/activity"
        const val CONNECTIVITY_CHANNEL = "tm.bedew.bedew/connectivity"
    }
}
