/*
 * Sends method calls on one named channel through a messenger, encoding each call with
 * MethodCodec.
 */
package messaging

class MethodChannel(private val messenger: Messenger, private val name: String) {
    // A non-null callback gets the decoded reply; no reply at all counts as not implemented.
    fun invokeMethod(method: String, arguments: Any?, callback: MethodResult?) {
        // With no callback, the call goes out with a null reply, so any answer is ignored.
        val reply = if (callback == null) {
            null
        } else {
            BinaryReply { buffer ->
                if (buffer == null) {
                    callback.notImplemented()
                } else {
                    // A reply such as [true] becomes success(true), and a three-element array
                    // becomes error.
                    MethodCodec.decodeEnvelope(buffer, callback)
                }
            }
        }
        messenger.sendBinaryMessage(name, MethodCodec.encodeMethodCall(MethodCall(method, arguments)), reply)
    }
}
