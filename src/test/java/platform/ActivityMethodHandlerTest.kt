/*
 * Tests ActivityMethodHandler under Robolectric, building it each time with 0 and a different
 * target: an ErrorCallback, a PendingResult, a HandledCallback, a view, or a class array. The
 * location-services check sends its reply through ChannelReply and MethodCodec into a
 * RecordingResult, so the asserts check the decoded envelope.
 */
package platform

import android.app.Activity
import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import geo.ErrorCode

import inputcontent.InputContent

import messaging.MethodCodec
import messaging.RecordingResult

import models.HandledCallback

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import replies.ChannelReply

import settings.SettingsResponse

import support.ErrorCallback

import tasks.TaskSource

import widgets.ContentEditText

import wrapper.MultiTypeDelegate

@RunWith(RobolectricTestRunner::class)
class ActivityMethodHandlerTest {
    @Test
    fun lastLocationFailureReachesTheErrorCallback() {
        var received: ErrorCode? = null
        val callback = object : ErrorCallback {
            override fun onError(errorCode: ErrorCode) {
                received = errorCode
            }
        }
        // Any exception, here IllegalStateException, maps to errorWhileAcquiringPosition.
        ActivityMethodHandler(0, callback).onError(IllegalStateException())
        assertEquals(ErrorCode.errorWhileAcquiringPosition, received)
    }

    private fun checkLocationServices(response: SettingsResponse?, finished: Boolean = true): RecordingResult {
        val result = RecordingResult()
        val task = TaskSource()
        // A task that is not finished stays unsuccessful, which covers a check that never got its
        // result.
        if (finished) task.setResult(response)
        // ChannelReply's reply decodes its envelope straight into result, a full encode-and-decode
        // round trip.
        val reply = ChannelReply { MethodCodec.decodeEnvelope(it!!, result) }
        ActivityMethodHandler(0, PendingResult(reply)).onLocationResult(task)
        return result
    }

    private fun states(gps: Boolean, passive: Boolean) =
        SettingsResponse(SettingsResponse.Response(SettingsResponse.States(gps, passive)))

    @Test
    fun locationServicesCheckAnswersTheReply() {
        // Passive usable on its own answers true. Neither usable, or no states, answers false. A
        // null response, or a task that is not finished, answers the locationServicesDisabled
        // error.
        assertEquals(true, checkLocationServices(states(gps = false, passive = true)).value)
        assertEquals(false, checkLocationServices(states(gps = false, passive = false)).value)
        assertEquals(false, checkLocationServices(SettingsResponse(SettingsResponse.Response(null))).value)
        val disabled = checkLocationServices(null)
        assertEquals(listOf("error"), disabled.replies)
        assertEquals("locationServicesDisabled: " + ErrorCode.locationServicesDisabled.description(), disabled.value)
        assertEquals(listOf("error"), checkLocationServices(null, finished = false).replies)
    }

    @Test
    fun keyEventReplyCallsOnHandledOnce() {
        // Each reply must call onHandled exactly once: with true only when handled is true, and
        // with false for a null reply or one without the key.
        for ((reply, expected) in listOf(JSONObject("{\"handled\":true}") to true, null to false, JSONObject("{}") to false)) {
            val calls = mutableListOf<Boolean>()
            ActivityMethodHandler(0, ActivityMethodHandler(0, HandledCallback { calls.add(it) })).onKeyEventHandled(reply)
            assertEquals(listOf(expected), calls)
        }
    }

    @Test
    fun keyboardContentLandsInTheView() {
        // setup gives the view a created activity as its context.
        val view = ContentEditText(Robolectric.buildActivity(Activity::class.java).setup().get())
        val connection = view.onCreateInputConnection(EditorInfo())!!
        val uri = Uri.parse("content://tm.bedew.bedew/offer.png")
        val info = InputContentInfo(uri, ClipDescription("offer", arrayOf("image/png")))
        // Committing through the wrapped connection returns true and writes the uri's text into
        // the view.
        assertTrue(connection.commitContent(info, 0, null))
        assertEquals(uri.toString(), view.text.toString())

        // A failed permission request delivers nothing.
        val refused = object : InputContent by MultiTypeDelegate(uri, info.description, null).target as InputContent {
            override fun requestPermission() = throw SecurityException("revoked")
        }
        // The permission request throws, so the commit gives false and the text keeps the earlier
        // uri.
        assertFalse(ActivityMethodHandler(0, view).commitContent(MultiTypeDelegate(12, refused), 1, null))
        assertEquals(uri.toString(), view.text.toString())
    }

    @Test
    fun matchesViewTypeOfAnyListedClass() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        // Matching is by instance of a listed class. EditText matches, but TextView, a superclass
        // of both listed classes, does not, nor does null. An empty array matches nothing.
        val matcher = ActivityMethodHandler(0, arrayOf<Class<*>>(Button::class.java, EditText::class.java))
        assertTrue(matcher.matchesViewType(EditText(context)))
        assertFalse(matcher.matchesViewType(TextView(context)))
        assertFalse(matcher.matchesViewType(null))
        assertFalse(ActivityMethodHandler(0, arrayOf<Class<*>>()).matchesViewType(EditText(context)))
    }
}
