/*
 * Adapts a MethodResult to a raw reply. success and error write MethodCodec envelopes, and
 * notImplemented replies null, which MethodChannel turns back into notImplemented. When the reply
 * handle is null, every answer is dropped.
 */
package replies

import engine.ReplyHandle

import messaging.MethodCodec
import messaging.MethodResult

// Answers a channel call through its reply with the encoded envelope; notImplemented answers null.
class ChannelReply(private val reply: ReplyHandle?) : MethodResult {
    override fun success(result: Any?) {
        reply?.reply(MethodCodec.encodeSuccessEnvelope(result))
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        reply?.reply(MethodCodec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
    }

    override fun notImplemented() {
        reply?.reply(null)
    }
}
