/*
 * Bridges app-level callbacks to Android services; one handler class serves several roles, and
 * each callback casts the target field to the type that role needs. Calls arriving on the message
 * channel are dispatched by name against MainActivity to reach the notification, keyguard, audio,
 * window and settings services. The other roles do separate jobs. A location-settings check is
 * reported to a PendingResult. Input-method content commits are turned into a ContentPayload for a
 * ContentEditText. Views are matched against a class array, and key-event replies are unwrapped
 * and passed to a HandledCallback.
 */
package platform

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputConnection

import content.ContentBuilder
import content.ContentReceiver
import content.LegacyContentBuilder

import geo.ErrorCode

import inputcontent.InputContent

import messaging.MessageReply
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodResult

import models.HandledCallback

import org.json.JSONException
import org.json.JSONObject

import settings.SettingsResponse

import support.ErrorCallback

import tasks.CompleteListener
import tasks.FailureListener
import tasks.Task

import tm.bedew.bedew.MainActivity

import views.ViewMatcher

import widgets.ContentEditText

import wrapper.MultiTypeDelegate

/**
 * Each override reads target as a different type, so an instance only works through the callback
 * that matches the object it was built with; any other callback fails the cast with
 * ClassCastException.
 */
class ActivityMethodHandler : FailureListener, CompleteListener, MethodCallHandler, MessageReply, ViewMatcher {
    val tag: Int
    /**
     * Role object that the callbacks cast and delegate to: an ErrorCallback, ContentEditText,
     * PendingResult, Class array, another ActivityMethodHandler or MainActivity, depending on the
     * callback used.
     */
    val target: Any?

    override fun onError(e: Exception?) {
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        (target as ErrorCallback).onError(ErrorCode.errorWhileAcquiringPosition)
    }

    /**
     * content.target must be an InputContent, such as the one a tag 12 MultiTypeDelegate holds.
     * Returns true only when performReceiveContent returns null.
     */
    fun commitContent(content: MultiTypeDelegate, flags: Int, bundle: Bundle?): Boolean {
        val sdk: Int = Build.VERSION.SDK_INT
        var extras = bundle
        // The permission step runs only on API 25+ and only when the read-URI grant flag is set;
        // with flags 0 this block is skipped and extras stays the caller's bundle.
        if (sdk >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (content.target as InputContent).requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                // A failed permission request aborts the commit and reports false before any
                // content reaches the receiver.
                return false
            }

            val inputContentInfo = (content.target as InputContent).getInputContentInfo() as Parcelable
            // The caller's bundle is copied rather than written into, so the added key stays out
            // of the caller's object; a null bundle becomes a fresh one.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            // Stores the input content info in the extras under the androidx.core extra key,
            // alongside whatever extras the caller passed.
            extras.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                inputContentInfo
            )
        }

        val inputContent = content.target as InputContent
        // The clip holds a single item, the content URI, described by the content's
        // ClipDescription.
        val clipData = ClipData(
            inputContent.getDescription(),
            ClipData.Item(inputContent.getContentUri())
        )
        val builder: ContentBuilder
        // API 31 and later builds through the platform ContentInfo builder. Earlier releases use
        // the legacy builder. Both take the input method as the source.
        if (sdk >= Build.VERSION_CODES.S) {
            builder = MultiTypeDelegate(clipData, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val legacyBuilder = LegacyContentBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = clipData
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }

        builder.setLinkUri(inputContent.getLinkUri())
        builder.setExtras(extras)
        // ContentEditText in target is the receiver; the builder's link URI and extras travel with
        // the payload.
        return ContentReceiver.performReceiveContent(target as ContentEditText, builder.build()) == null
    }

    /**
     * Completes a pending settings check. A failed task and a null result both report
     * locationServicesDisabled; otherwise success carries whether GPS or passive location is
     * usable.
     */
    override fun onLocationResult(task: Task) {
        if (!task.isSuccessful()) {
            val error: ErrorCode = ErrorCode.locationServicesDisabled
            (target as PendingResult).result.error(error.toString(), error.description(), null)
            return
        }

        val settingsResponse: SettingsResponse? = task.getResult() as SettingsResponse?
        if (settingsResponse != null) {
            val states = settingsResponse.response.states
            // Null states count as unusable for both providers, so such a response yields
            // success(false) rather than an error.
            val gps: Boolean = states != null && states.gpsUsable
            val passive: Boolean = states != null && states.passiveUsable

            (target as PendingResult).result.success(gps || passive)
        } else {
            val error = ErrorCode.locationServicesDisabled
            (target as PendingResult).result.error(error.toString(), error.description(), null)
        }
    }

    /**
     * True if view is an instance of any class in the target array; an empty array gives false,
     * and so does a null view, because isInstance(null) is false.
     */
    override fun matchesViewType(view: View?): Boolean {
        val classForViewType = target as Array<Class<*>>
        for (clazz in classForViewType) {
            if (clazz.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Defaults to not handled: a null reply, or a JSONException from a missing or non-boolean
     * "handled" key, yields false. The callback is two hops away, since target is another
     * ActivityMethodHandler whose own target is the HandledCallback.
     */
    override fun onKeyEventHandled(result: Any?) {
        var isHandled = false
        if (result != null) {
            try {
                val json = result as JSONObject
                isHandled = json.getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (((target as ActivityMethodHandler).target) as HandledCallback).onHandled(isHandled)
    }

    /**
     * Dispatches by method name against the MainActivity in target. Every branch ends in return,
     * so notImplemented is reached only for a null or unrecognised method name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        val activity = this.target as MainActivity
        // Fetched up front for every call because both canUseFullScreenIntent and
        // notificationsEnabled need it.
        val notificationService = activity.getSystemService("notification")
        val notificationManager = notificationService as NotificationManager
        val method = call.method
        if (method != null) {
            val arguments = call.arguments
            when (method) {
                "moveTaskToBack" -> {
                    val taskMoved = activity.moveTaskToBack(true)
                    result.success(taskMoved)
                    return
                }

                "offerShowing" -> {
                    // Only a Boolean true argument enables the state; null, false or a value of
                    // any other type disables it.
                    activity.setOfferShowing(arguments == true)
                    result.success(null)
                    return
                }

                "stopPreview" -> {
                    activity.stopPreview()
                    result.success(null)
                    return
                }

                "previewRingtone" -> {
                    // Any failure is swallowed, including a non-String argument failing the cast,
                    // and the call still replies success(null).
                    runCatching {
                        activity.previewRingtone(arguments as String)
                    }
                    result.success(null)
                    return
                }

                "dismissKeyguard" -> {
                    // Below API 26 nothing is dismissed, but the caller still gets success.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val systemService = activity.getSystemService("keyguard")
                        KeyguardApi26.requestDismissKeyguard(systemService as KeyguardManager, activity)
                    }
                    result.success(null)
                    return
                }

                "canUseFullScreenIntent" -> {
                    // The per-app full-screen intent check exists only from API 34, so earlier
                    // releases report true.
                    val canUseFullScreenIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        notificationManager.canUseFullScreenIntent()
                    } else {
                        true
                    }
                    result.success(canUseFullScreenIntent)
                    return
                }

                "offerVolume" -> {
                    // A failure reading the ring stream volume becomes a null reply instead of an
                    // error.
                    val volume = runCatching {
                        val systemService2 = activity.getSystemService("audio")
                        (systemService2 as AudioManager).getStreamVolume(AudioManager.STREAM_RING)
                    }.getOrNull()
                    result.success(volume)
                    return
                }

                "openNotificationSettings" -> {
                    val intent: Intent
                    // API 26+ opens the app's notification settings page; older releases open the
                    // app details page, addressed by a package: URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent = Intent(action)
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                    } else {
                        val action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        val data = Uri.parse("package:" + activity.packageName)
                        intent = Intent(action, data)
                    }
                    // If starting the settings screen throws, the exception is dropped and the
                    // call still succeeds.
                    runCatching {
                        activity.startActivity(intent)
                    }
                    result.success(null)
                    return
                }

                "openSoundSettings" -> {
                    // Only a thrown exception triggers the fallback to the general settings
                    // screen; a failure of the fallback is swallowed too.
                    val opened = runCatching {
                        val action = "android.settings.SOUND_SETTINGS"
                        val intent = Intent(action)
                        activity.startActivity(intent)
                    }
                    // Fall back to the general settings screen
                    if (opened.exceptionOrNull() != null) {
                        runCatching {
                            activity.startActivity(Intent("android.settings.SETTINGS"))
                        }
                    }
                    result.success(null)
                    return
                }

                "keepScreenOn" -> {
                    // As with offerShowing, only Boolean true adds the keep-screen-on flag;
                    // anything else clears it.
                    if (arguments == true) {
                        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                    result.success(null)
                    return
                }

                "openFullScreenIntentSettings" -> {
                    // Below API 34 this does nothing but still replies success.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        val action = "android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT"
                        val uri = Uri.parse("package:" + activity.packageName)
                        val intent2 = Intent(action, uri)
                        activity.startActivity(intent2)
                    }
                    result.success(null)
                    return
                }

                "notificationsEnabled" -> {
                    // A missing or non-String argument means no channel, so only the app-wide
                    // switch is checked.
                    val channelId: String? = arguments as? String
                    var enabled = notificationManager.areNotificationsEnabled()
                    // The channel is consulted only when the app-wide switch is on. With
                    // notifications on and the named channel at IMPORTANCE_NONE, the result is
                    // false; an unknown channel id returns a null channel and leaves true.
                    if (enabled && channelId != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel(channelId)
                        if (notificationChannel != null && notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
                            enabled = false
                        }
                    }
                    result.success(enabled)
                    return
                }

                "openOfferChannelSettings" -> {
                    val intent: Intent
                    // A missing or non-String argument falls back to an empty channel id rather
                    // than failing the call.
                    val channelId = call.arguments as? String ?: ""
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val action = "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
                        intent = Intent(action)
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                        intent.putExtra("android.provider.extra.CHANNEL_ID", channelId)
                    } else {
                        val action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        val data = Uri.parse("package:" + activity.packageName)
                        intent = Intent(action, data)
                    }
                    activity.startActivity(intent)
                    result.success(null)
                    return
                }
            }
        }

        result.notImplemented()
    }

    constructor(tag: Int, target: Any?) {
        this.tag = tag
        this.target = target
    }

}
