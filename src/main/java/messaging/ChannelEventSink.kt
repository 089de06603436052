/*
 * Each event is encoded with MethodCodec as the one-element array [event], so a receiver decodes
 * it like a call's success reply.
 */
package messaging

// Sends each event on its channel, in a success envelope, without waiting for a reply.
class ChannelEventSink(private val messenger: Messenger, private val channel: String) : EventSink {
    override fun success(event: Any?) {
        messenger.sendMessage(channel, MethodCodec.encodeSuccessEnvelope(event))
    }
}
