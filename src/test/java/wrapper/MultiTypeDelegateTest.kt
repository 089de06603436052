/*
 * Exercises MultiTypeDelegate in each role its constructors give it, checking only what comes out.
 * It forwards location updates to a map channel and attaches or detaches a stream's event sink. It
 * makes one-way binder calls and routes messages through the in-process messenger. It also builds
 * content info, wraps flows, holds versioned state and holds key bytes. The Robolectric runner
 * supplies the Android classes used here, such as Location, Parcel, Binder and ContentInfo.
 */
package wrapper

import android.content.ClipData
import android.graphics.Rect
import android.location.Location
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.view.ContentInfo

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.util.Bytes

import content.LegacyContentBuilder

import flow.Collector
import flow.ValueFlow

import flowimpl.SafeCollector

import location.LocationResult

import maps.MapController

import messaging.ChannelEventSink
import messaging.MessageHandler
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodCodec
import messaging.MethodResult
import messaging.RecordingResult
import messaging.TaskQueueOptions

import operations.Operation

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import plugins.StreamPlugin

import service.ServiceClient

import state.DataState
import state.ErrorState
import state.FinalState
import state.Uninitialized

import tasks.TaskSource

import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class MultiTypeDelegateTest {
    /**
     * JUnit makes a new instance for each test, so handlers set on this messenger in one test are
     * gone in the next.
     */
    private val messenger = MultiTypeDelegate(0, engine.EngineMessenger())

    @Test
    fun userLocationGoesToTheMapChannel() {
        val calls = mutableListOf<MethodCall>()
        // Every call that MapController sends on "map" lands in calls, so the test can count and
        // inspect them.
        messenger.setMessageHandler("map", MultiTypeDelegate(0, object : MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodResult) {
                calls.add(call)
            }
        }))
        val map = MultiTypeDelegate(0, MapController(MethodChannel(messenger, "map")))
        map.onLocationChanged(LocationResult(emptyList()))
        // An empty LocationResult sends nothing at all.
        assertEquals(0, calls.size)

        val location = Location("gps")
        location.latitude = 52.5
        location.longitude = 13.4
        location.time = 1000
        // Two locations still give a single call, taken from the last one: the first Location has
        // latitude and longitude 0.0, so [52.5,13.4] and timestamp 1000 can only come from the
        // second.
        map.onLocationChanged(LocationResult(listOf(Location("gps"), location)))
        assertEquals("map#onUserLocationUpdated", calls.single().method)
        val user = (calls.single().arguments as JSONObject).getJSONObject("userLocation")
        assertEquals("[52.5,13.4]", user.getJSONArray("position").toString())
        assertEquals(1000, user.getLong("timestamp"))
        // These keys must exist even though this location never set speed, altitude, bearing or
        // accuracies.
        for (key in listOf("speed", "altitude", "bearing", "horizontalAccuracy", "verticalAccuracy")) {
            assertTrue(key, user.has(key))
        }
    }

    @Test
    fun streamHoldsItsSinkWhileListenedTo() {
        val events = RecordingResult()
        // Each envelope sent on "events" is decoded into the RecordingResult, so events.value
        // shows what the sink last sent.
        messenger.setMessageHandler("events", object : MessageHandler {
            override fun handleMessage(buffer: ByteBuffer?, reply: engine.ReplyHandle?) = MethodCodec.decodeEnvelope(buffer!!, events)
        })
        val plugin = StreamPlugin()
        val sink = ChannelEventSink(messenger, "events")
        // Separate wrappers are used for onListen and onCancel, so the sink must be kept in the
        // plugin's stream handler, not in the wrapper.
        MultiTypeDelegate(0, plugin).onListen(null, sink)
        assertSame(sink, plugin.streamHandler.eventSink)
        plugin.streamHandler.eventSink!!.success("offer")
        assertEquals("offer", events.value)
        MultiTypeDelegate(0, plugin).onCancel(null)
        assertNull(plugin.streamHandler.eventSink)
    }

    @Test
    fun oneWayBinderCallCarriesTheOptionalPayload() {
        val received = mutableListOf<String>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // The call must carry this interface token, or enforceInterface throws and the
                // recorded entry never appears.
                data.enforceInterface("tm.bedew.IOffers")
                // A leading int of 1 means a Rect follows; any other value means no payload. For
                // Rect(1, 2, 3, 4), toShortString gives "[1,2][3,4]".
                val payload = if (data.readInt() == 1) Rect.CREATOR.createFromParcel(data).toShortString() else "none"
                received.add("$code $flags $payload")
                return true
            }
        }
        // One pass sends a Rect and one sends null, so both branches of the marker are checked.
        for (payload in listOf(Rect(1, 2, 3, 4), null)) {
            val task = TaskSource()
            MultiTypeDelegate(0, payload).transactWithParcel(ServiceClient(remote, "tm.bedew.IOffers"), task)
            assertTrue(task.isSuccessful())
        }
        // Both calls must use transaction code 1 and FLAG_ONEWAY. The null payload shows up as
        // "none".
        assertEquals(listOf("1 ${IBinder.FLAG_ONEWAY} [1,2][3,4]", "1 ${IBinder.FLAG_ONEWAY} none"), received)
    }

    @Test
    fun messengerRoutesToHandlersAndQueues() {
        // Handlers registered with this queue run on its own background thread, not the caller's.
        val queue = messenger.makeBackgroundTaskQueue(TaskQueueOptions())
        // The latch counts both sends, with and without a reply callback.
        val handled = CountDownLatch(2)
        var handlerThread: Thread? = null
        messenger.setMessageHandler("queued", object : MessageHandler {
            override fun handleMessage(buffer: ByteBuffer?, reply: engine.ReplyHandle?) {
                handlerThread = Thread.currentThread()
                // The handler echoes the same buffer object, which is why assertSame holds for
                // answer. The second send, which has no callback, only counts down.
                reply?.reply(buffer)
                handled.countDown()
            }
        }, queue)
        var answer: ByteBuffer? = null
        val sent = MethodCodec.encodeSuccessEnvelope("ping")
        messenger.sendBinaryMessage("queued", sent) { answer = it }
        messenger.sendMessage("queued", sent)
        // Await makes the writes to handlerThread and answer, done before countDown, visible on
        // this thread.
        assertTrue(handled.await(5, TimeUnit.SECONDS))
        assertTrue(handlerThread != Thread.currentThread())
        assertSame(sent, answer)

        // A null handler unregisters the channel.
        messenger.setMessageHandler("queued", null)
        var replies = 0
        messenger.sendBinaryMessage("queued", sent) { reply -> if (reply == null) replies++ }
        // With no handler, the callback gets null at once on this thread, so replies is already 1
        // when the send returns.
        assertEquals(1, replies)
    }

    @Test
    fun contentBuilderAndWrapper() {
        val clip = ClipData.newPlainText("offer", "ten percent off")
        val extras = Bundle()
        val builder = MultiTypeDelegate(clip, ContentInfo.SOURCE_INPUT_METHOD)
        builder.setLinkUri(Uri.parse("https://offers.example/1"))
        builder.setExtras(extras)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        // The built payload's compat is itself a MultiTypeDelegate carrying tag 7 and the platform
        // ContentInfo.
        val content = builder.build().compat as MultiTypeDelegate
        assertEquals(7, content.tag)
        assertSame(clip, content.clip)
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, content.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, content.flags)
        assertEquals("https://offers.example/1", content.contentInfo.linkUri.toString())
        assertSame(extras, content.contentInfo.extras)
        assertTrue(content.toString().startsWith("ContentInfoCompat{ContentInfo{"))

        // The legacy builder keeps the same clip, source and flags, but its payload has no
        // ContentInfo.
        val legacy = LegacyContentBuilder()
        legacy.clip = clip
        legacy.source = ContentInfo.SOURCE_INPUT_METHOD
        legacy.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        val payload = legacy.build().compat
        assertSame(clip, payload.clip)
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, payload.flags)
        assertNull(payload.contentInfo)
    }

    /**
     * The coroutine has no dispatcher, so it runs on this thread until it first suspends. These
     * blocks never suspend, so outcome is set before startCoroutine returns. getOrThrow then
     * rethrows whatever the block threw; a block that did suspend would leave outcome null.
     */
    private fun runSuspend(block: suspend () -> Unit) {
        var outcome: Result<Unit>? = null
        block.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        outcome!!.getOrThrow()
    }

    @Test
    fun flowsPassValuesOnAndReleaseTheirCollector() {
        val values = mutableListOf<Any?>()
        val collector = object : Collector {
            override suspend fun emit(value: Any?) {
                values.add(value)
            }
        }
        var kept: SafeCollector? = null
        // The operation keeps the collector it was given, emits 1 and then fails.
        val operation = object : Operation() {
            override suspend fun collectSafely(collector: SafeCollector) {
                kept = collector
                collector.emit(1)
                throw ArithmeticException()
            }
        }
        // The failure passes out of invoke unchanged.
        assertThrows(ArithmeticException::class.java) { runSuspend { MultiTypeDelegate(operation).invoke(collector) } }
        // Once collection has ended, the kept collector refuses further emits with
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { runSuspend { kept!!.emit(2) } }

        val upstream = object : ValueFlow {
            override suspend fun invoke(collector: Collector) = collector.emit("a")
        }
        runSuspend { MultiTypeDelegate(0, upstream).invoke(collector) }
        // values holds 1 from the failed run and "a" from the plain flow; 2 never arrives.
        assertEquals(listOf(1, "a"), values)
    }

    @Test
    fun stateHolderKeepsNewerDataAndFinalState() {
        val holder = MultiTypeDelegate(19)
        // A new holder starts as Uninitialized.
        assertSame(Uninitialized, holder.getState())
        val steps = listOf(
            ErrorState(RuntimeException(), 5) to true,
            DataState("a", 2) to true,
            DataState("b", 2) to false,
            DataState("c", 3) to true,
            FinalState(null) to true,
            DataState("d", 9) to false,
            ErrorState(RuntimeException(), 10) to false
        )
        // Trace: Error v5 replaces Uninitialized. Data "a" v2 replaces the error despite its lower
        // number. Data "b" v2 does not replace "a", since an equal number is not newer, but "c" v3
        // does. FinalState replaces it, after which neither Data v9 nor Error v10 gets in.
        for ((state, replaces) in steps) {
            val before = holder.getState()
            holder.updateState(state)
            assertSame(if (replaces) state else before, holder.getState())
        }
    }

    @Test
    fun secretKeyBytesNeedAccessAndAreCopied() {
        // A null access object is refused with this exact message.
        val error = assertThrows(NullPointerException::class.java) { MultiTypeDelegate.setSecretKeyBytes(byteArrayOf(1), null) }
        assertEquals("SecretKeyAccess required", error.message)

        val key = byteArrayOf(1, 2, 3)
        val holder = MultiTypeDelegate.setSecretKeyBytes(key, InsecureSecretKeyAccess.get())
        // Changing the caller's array after the call leaves target at 1, 2, 3, so the bytes were
        // copied.
        key[0] = 9
        assertEquals(1, holder.tag)
        assertEquals(Bytes.copyFrom(byteArrayOf(1, 2, 3)), holder.target)
    }
}
