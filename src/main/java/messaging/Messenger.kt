/*
 * Carries raw buffers between the app and the UI side, addressed by channel name. Handlers are
 * registered per channel, optionally on a TaskQueue. sendBinaryMessage passes the reply to a
 * callback, while sendMessage takes none.
 */
package messaging

import platform.TaskQueue

import java.nio.ByteBuffer

interface Messenger {
    fun sendMessage(channel: String?, buffer: ByteBuffer?)

    fun sendBinaryMessage(channel: String?, buffer: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String?, handler: MessageHandler?)

    fun setMessageHandler(channel: String?, handler: MessageHandler?, queue: TaskQueue?)

    fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueue?
}
