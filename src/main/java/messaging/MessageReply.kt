/*
 * Receives the reply to a key event, which may be null.
 */
package messaging

interface MessageReply {
    fun onKeyEventHandled(result: Any?)
}
