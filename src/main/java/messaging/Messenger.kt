package messaging

import platform.TaskQueue

import java.nio.ByteBuffer

interface Messenger {
    fun sendMessage(channel: String?, buffer: ByteBuffer?)

    fun sendBinaryMessage(channel: String?, buffer: ByteBuffer?, callback: BinaryReply?)

    fun setMessageHandler(channel: String?, handler: MessageHandler?)

    fun setMessageHandlerWithCodec(channel: String?, handler: MessageHandler?, queue: TaskQueue?)

    fun dispatchMessage(options: TaskQueueOptions?): TaskQueue?
}
