/*
 * Converts method calls and reply envelopes to and from UTF-8 bytes in direct ByteBuffers.
 * MethodChannel encodes calls and decodes replies, while ChannelReply and ChannelEventSink encode
 * envelopes. Only a decoded array's length decides between success and error.
 */
package messaging

import org.json.JSONArray
import org.json.JSONObject

import java.nio.ByteBuffer

/**
 * Encodes calls and replies as UTF-8 JSON. A call is {"method": ..., "args": ...}, a success
 * reply [result] and an error reply [code, message, details]. Decoded values are org.json values
 * (JSONObject, JSONArray, String, Number, Boolean) or null.
 */
object MethodCodec {
    fun encodeMethodCall(call: MethodCall): ByteBuffer {
        val json = JSONObject()
        // wrap turns null into JSONObject.NULL, so a null value still writes its key, as in
        // {"method":"stopPreview","args":null}, and unwrap turns it back into null.
        json.put("method", JSONObject.wrap(call.method))
        json.put("args", JSONObject.wrap(call.arguments))
        return encode(json.toString())
    }

    fun decodeMethodCall(buffer: ByteBuffer?): MethodCall {
        val json = JSONObject(decode(buffer!!))
        // If the method is not a JSON string, the cast throws ClassCastException.
        return MethodCall(unwrap(json.opt("method")) as String?, unwrap(json.opt("args")))
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer {
        return encode(JSONArray().put(JSONObject.wrap(result)).toString())
    }

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer {
        val json = JSONArray().put(errorCode).put(JSONObject.wrap(errorMessage)).put(JSONObject.wrap(errorDetails))
        return encode(json.toString())
    }

    // Hands a reply envelope to the result as success or error.
    fun decodeEnvelope(buffer: ByteBuffer, result: MethodResult) {
        val json = JSONArray(decode(buffer))
        // Only length 1 counts as success; any other length is read as an error, and an empty
        // array throws JSONException at getString(0).
        if (json.length() == 1) {
            result.success(unwrap(json.opt(0)))
        } else {
            result.error(json.getString(0), unwrap(json.opt(1)) as String?, unwrap(json.opt(2)))
        }
    }

    private fun encode(text: String): ByteBuffer {
        val bytes = text.toByteArray(Charsets.UTF_8)
        val buffer = ByteBuffer.allocateDirect(bytes.size)
        buffer.put(bytes)
        // flip sets the limit to the bytes written and the position to 0, so a reader sees every
        // byte; "[true]" gives 6 readable bytes.
        buffer.flip()
        return buffer
    }

    private fun decode(buffer: ByteBuffer): String {
        val bytes = ByteArray(buffer.remaining())
        // Reading from a duplicate leaves the caller's position alone, so the same buffer can be
        // decoded again.
        buffer.duplicate().get(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    private fun unwrap(value: Any?): Any? = if (value == JSONObject.NULL) null else value
}
