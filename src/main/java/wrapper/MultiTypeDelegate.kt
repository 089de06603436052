/*
 * Combines many small adapters in one class: each constructor fixes a tag and a target, and each
 * interface method casts target to the type it needs. The roles include forwarding channel
 * messages to an EngineMessenger and wrapping the API 31 ContentInfo and its builder. A tag 6
 * builder's build yields a tag 7 wrapper that ActivityMethodHandler.commitContent hands to the
 * receiver. Other roles adapt flows to collectors, push location fixes to a map channel, attach
 * event sinks, answer connectivity checks and decode method calls for an EngineHost. The remaining
 * roles send a one-way binder transaction and keep a compare-and-set state holder.
 */
package wrapper

import android.content.ClipData
import android.content.ClipDescription
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.view.ContentInfo

import bytes.ImmutableBytes

import callbacks.FailureCallback

import content.ContentBuilder
import content.ContentCompat
import content.ContentPayload

import engine.EngineHost
import engine.EngineMessenger
import engine.ReplyHandle

import flow.Collector
import flow.MutableValue
import flow.ValueFlow

import flowimpl.NullSymbols
import flowimpl.SafeCollector

import inputcontent.FrameworkInputContent

import keys.SecretKeyAccess

import location.LocationResult

import maps.MapController

import messaging.BinaryReply
import messaging.ChannelEventSink
import messaging.EventSink
import messaging.MessageHandler
import messaging.Messenger
import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodCodec
import messaging.MethodResult
import messaging.StreamHandler
import messaging.TaskQueueOptions

import models.ParcelPayload

import operations.Operation

import platform.ContentInfoApi31
import platform.TaskQueue

import plugins.StreamPlugin

import pool.IdleConnectionPool

import remote.CallOptions
import remote.CallTarget
import remote.RemoteCall

import replies.ChannelReply

import scheduling.TaskScheduler

import service.ServiceClient
import service.ServiceProxy

import state.DataState
import state.ErrorState
import state.FinalState
import state.ForwardingCollector
import state.State
import state.Uninitialized

import support.LegacyInputContent

import tasks.TaskSource

import threads.WorkerThreadFactory

import upstream.UpstreamFlow

import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext

// The tag selects which role this instance plays; target holds the object that role delegates to.
class MultiTypeDelegate : FailureCallback, Messenger, ValueFlow, ContentBuilder, ContentCompat, RemoteCall,
    MethodCallHandler, MessageHandler, StreamHandler {

    /**
     * Set once by each constructor; only invoke and toString branch on it, and every other method
     * relies on the runtime type of target.
     */
    val tag: Int
    var target: Any?

    constructor(tag: Int, target: Any?) {
        this.tag = tag
        this.target = target
    }

    /**
     * Failures are dropped without any action in this role.
     */
    override fun onFailure(e: Exception?) {
    }

    override fun sendBinaryMessage(channel: String?, buffer: ByteBuffer?, callback: BinaryReply?) {
        (target as EngineMessenger).sendBinaryMessage(channel, buffer, callback)
    }

    /**
     * The two-argument form passes a null task queue to the messenger.
     */
    override fun setMessageHandler(channel: String?, handler: MessageHandler?) {
        (target as EngineMessenger).setMessageHandler(channel, handler, null)
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?, queue: TaskQueue?) {
        (target as EngineMessenger).setMessageHandler(channel, handler, queue)
    }

    override val clip: ClipData
        get() = (target as ContentInfo).clip

    /**
     * Builds the platform ContentInfo and wraps it through the ContentInfo constructor, so a tag 6
     * builder yields a tag 7 wrapper.
     */
    override fun build(): ContentPayload {
        return ContentPayload(MultiTypeDelegate((target as ContentInfo.Builder).build()))
    }

    override fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueue? {
        return (target as EngineMessenger).makeBackgroundTaskQueue(options)
    }

    override val flags: Int
        get() = (target as ContentInfo).flags

    override fun sendMessage(channel: String?, buffer: ByteBuffer?) {
        (target as EngineMessenger).sendBinaryMessage(channel, buffer, null)
    }

    /**
     * Tag 5 wraps the collector in a SafeCollector bound to the current coroutine context; the
     * finally releases it even when collection throws or is cancelled. Every other tag treats
     * target as an UpstreamFlow and forwards through a ForwardingCollector.
     */
    override suspend fun invoke(collector: Collector) {
        when (tag) {
            5 -> {
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (target as Operation).collectSafely(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
            else -> (target as UpstreamFlow).invoke(ForwardingCollector(collector, 0))
        }
    }

    /**
     * A null last location sends nothing. Otherwise the fields are nested under "userLocation"; a
     * fix at 52.1, 4.3 gives position [52.1, 4.3].
     */
    override fun onLocationChanged(locationResult: LocationResult) {
        val location: Location? = locationResult.getLastLocation()
        val mapController = target as MapController
        if (location != null) {
            val loc: MutableMap<String, Any?> = HashMap(6)
            loc["position"] = doubleArrayOf(location.latitude, location.longitude)
            loc["speed"] = location.speed
            loc["altitude"] = location.altitude
            loc["bearing"] = location.bearing
            loc["horizontalAccuracy"] = location.accuracy
            val sdk = Build.VERSION.SDK_INT
            // verticalAccuracy is added only on API 26+, so the map side must treat it as
            // optional.
            if (sdk >= Build.VERSION_CODES.O) {
                loc["verticalAccuracy"] = location.verticalAccuracyMeters
            }

            loc["timestamp"] = location.time
            val result: MutableMap<String, Any?> = HashMap(1)
            result["userLocation"] = loc

            // No result callback is passed, so nothing comes back from the map side.
            mapController.channel.invokeMethod("map#onUserLocationUpdated", result, null)
        }
    }

    override val contentInfo: ContentInfo
        get() = target as ContentInfo

    /**
     * Forwarded through ContentInfoApi31, so target must be a ContentInfo.Builder, as in the tag 6
     * constructor.
     */
    override fun setExtras(bundle: Bundle?) {
        ContentInfoApi31.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoApi31.setLinkUri(target as ContentInfo.Builder, uri)
    }

    /**
     * onCancel and onListen share the StreamPlugin's streamHandler.eventSink field; cancelling
     * clears it so later events have no sink.
     */
    override fun onCancel(arguments: Any?) {
        (target as StreamPlugin).streamHandler.eventSink = null
    }

    /**
     * The cast accepts only a ChannelEventSink; any other EventSink fails with ClassCastException.
     */
    override fun onListen(arguments: Any?, eventSink: EventSink?) {
        (target as StreamPlugin).streamHandler.eventSink = eventSink as ChannelEventSink
    }

    /**
     * target is itself a MultiTypeDelegate that wraps the ConnectivityManager. Only "check" is
     * handled, and it replies with the types for the active network's capabilities.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        if ("check" == call.method) {
            val connectivityManager = (this.target as MultiTypeDelegate).target as ConnectivityManager
            val netTypes = getNetworkTypes(connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork))
            result.success(netTypes)
        } else {
            result.notImplemented()
        }
    }

    /**
     * Decodes the raw buffer into a MethodCall and routes it to the EngineHost, with the reply
     * handle wrapped in a ChannelReply for the result.
     */
    override fun handleMessage(buffer: ByteBuffer?, reply: ReplyHandle?) {
        (target as EngineHost).onMethodCall(MethodCodec.decodeMethodCall(buffer), ChannelReply(reply))
    }

    override val source: Int
        get() = (target as ContentInfo).source

    // One-way binder call that carries an optional parcelable payload.
    override fun transactWithParcel(client: Any?, taskSource: Any?) {
        val gmsClient: com.google.android.gms.common.internal.a_2 = client as ServiceClient
        val source = taskSource as TaskSource
        val remote = gmsClient.q() as ServiceProxy
        // The parcel holds the interface token, then a presence int (0 when there is no payload, 1
        // followed by the payload), and the receiving side has to read in that order.
        val data = Parcel.obtain()
        data.writeInterfaceToken(remote.descriptor)
        val payload = target as ParcelPayload?
        if (payload == null) {
            data.writeInt(0)
        } else {
            data.writeInt(1)
            payload.writeToParcel(data, 0)
        }

        try {
            // FLAG_ONEWAY with a null reply parcel sends without waiting for an answer; the
            // finally recycles the parcel even if transact throws.
            remote.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }

        // The task source is completed only after transact returns; if it throws, setResult is
        // never reached.
        source.setResult(null)
    }

    override fun setFlags(flags: Int) {
        ContentInfoApi31.setFlags(target as ContentInfo.Builder, flags)
    }

    override fun toString(): String {
        return when (tag) {
            // Only a tag 7 ContentInfo wrapper gets a custom string, which embeds the info's own
            // toString.
            7 -> "ContentInfoCompat{" + target + "}"
            else -> super.toString()
        }
    }

    fun getState(): State {
        // Expects the tag 19 layout, where target is a MutableValue that starts at Uninitialized.
        return (target as MutableValue).get() as State
    }

    // Replaces the held state unless it is newer data or a final state.
    fun updateState(newState: State) {
        val holder = target as MutableValue
        var value: Any?
        var replacement: Any?
        do {
            // Optimistic loop: it re-reads the held state and retries until compareAndSet
            // succeeds, so a concurrent change forces a fresh decision instead of being
            // overwritten unseen.
            value = holder.get()
            replacement = value as State?
            if (replacement is ErrorState) {
                replacement = newState
            } else if (replacement == Uninitialized) {
                replacement = newState
            } else if (replacement is DataState) {
                // Example: a held DataState of version 3 is replaced by version 4, while a new
                // version of 3 or lower keeps the old state and the compareAndSet writes it back
                // unchanged.
                if (newState.version > replacement.version) {
                    replacement = newState
                }
            } else {
                // A FinalState is kept; any other State subtype throws
                // NoWhenBranchMatchedException.
                if (replacement !is FinalState) {
                    throw NoWhenBranchMatchedException()
                }
            }
            // Null is swapped for the NullSymbols.NULL marker on both sides before compareAndSet.
            if (value == null) {
                value = NullSymbols.NULL
            }
            if (replacement == null) {
                replacement = NullSymbols.NULL
            }
        } while (!holder.compareAndSet(value, replacement))
    }

    companion object {
        /**
         * Null capabilities, or capabilities without INTERNET, give ["none"]. Otherwise every
         * matching transport is appended in a fixed order, so a VPN over Wi-Fi gives ["wifi",
         * "vpn"].
         */
        fun getNetworkTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            val types = ArrayList<String>()
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types.add("none")
            } else {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    types.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    types.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    types.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    types.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    types.add("bluetooth")
                }
                // INTERNET is already known here, so an internet network with none of the listed
                // transports yields ["other"].
                if (types.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    types.add("other")
                }
                if (types.isEmpty()) {
                    types.add("none")
                }
            }
            return types
        }
        /**
         * A null access throws before anything is built; the bytes go through
         * ImmutableBytes.copyFrom into a tag 1 instance.
         */
        fun setSecretKeyBytes(bytes: ByteArray?, access: SecretKeyAccess?): MultiTypeDelegate {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return MultiTypeDelegate(1, ImmutableBytes.copyFrom(bytes))
        }
    }


    /**
     * Leaves target null; the Boolean parameter only selects this overload.
     */
    constructor(tag: Int, flag: Boolean) {
        this.tag = tag
        target = null
    }


    /**
     * Tag 9 keeps only the call target; options is not stored.
     */
    constructor(callTarget: CallTarget, options: CallOptions) {
        tag = 9
        target = callTarget
    }

    constructor(flag: Boolean) {
        tag = 29
        target = AtomicBoolean(flag)
    }

    /**
     * Tag 17 gets an AtomicInteger, tag 19 a MutableValue at Uninitialized for getState and
     * updateState, and tag 25 a LinkedHashSet. Every other tag falls back to an IdleConnectionPool
     * on TaskScheduler.INSTANCE.
     */
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            17 -> target = AtomicInteger(0)
            19 -> target = MutableValue(Uninitialized)

            25 -> target = LinkedHashSet<Any>()

            else -> target = IdleConnectionPool(TaskScheduler.INSTANCE, TimeUnit.MINUTES)
        }
    }

    /**
     * Tag 12 is the InputContent that commitContent reads; API 25+ uses the framework-backed
     * implementation and older releases the legacy one.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        tag = 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            target = FrameworkInputContent(contentUri, description, linkUri)
        } else {
            target = LegacyInputContent(contentUri, description, linkUri, 3)
        }
    }

    constructor(operation: Operation) {
        tag = 5
        target = operation
    }

    /**
     * No core threads, an unbounded maximum and a 60-second idle timeout. The SynchronousQueue
     * hands each task straight to a thread, so a submission with no idle thread starts a new one.
     */
    constructor(threadFactory: WorkerThreadFactory) {
        tag = 22
        target = ThreadPoolExecutor(
            0, Int.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            SynchronousQueue(), threadFactory
        )
    }

    constructor(info: ContentInfo) {
        tag = 7
        target = info
    }

    /**
     * Valid only on API 31+, where ContentInfo.Builder exists; commitContent takes this path only
     * from that level.
     */
    constructor(clip: ClipData, source: Int) {
        tag = 6
        // Tag 6 holds a platform builder, which build turns into a tag 7 ContentInfo wrapper.
        target = ContentInfoApi31.createBuilder(clip, source)
    }

}
