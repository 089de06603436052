/*
 * Handles an incoming raw message and answers through reply, which may be null.
 */
package messaging

import java.nio.ByteBuffer

interface MessageHandler {
    fun handleMessage(buffer: ByteBuffer?, reply: BinaryReply?)
}
