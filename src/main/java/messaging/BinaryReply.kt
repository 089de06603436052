/*
 * Receives a raw reply buffer; MethodChannel treats a null buffer as not implemented.
 */
package messaging

import java.nio.ByteBuffer

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
