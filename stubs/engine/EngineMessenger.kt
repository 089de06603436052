// Stand-in for the engine that runs the app's UI side, which can't run here. It carries the
// channels' messages in process: each buffer sent on a channel goes to the handler set for it.
package engine

import messaging.BinaryReply
import messaging.MessageHandler
import messaging.TaskQueueOptions

import platform.TaskQueue

import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

class EngineMessenger {
    private class Registration(val handler: MessageHandler, val queue: TaskQueue?)

    private val handlers = ConcurrentHashMap<String, Registration>()

    /**
     * The handler gets the sender's callback as its reply, on its queue's executor when it has
     * one, else at once on this thread. With no handler the callback gets null.
     */
    fun sendBinaryMessage(channel: String?, buffer: ByteBuffer?, callback: BinaryReply?) {
        val registration = channel?.let { handlers[it] }
        if (registration == null) {
            callback?.reply(null)
            return
        }
        val queue = registration.queue
        if (queue == null) {
            registration.handler.handleMessage(buffer, callback)
        } else {
            queue.executor.execute { registration.handler.handleMessage(buffer, callback) }
        }
    }

    // A null handler removes the channel's handler.
    fun setMessageHandler(channel: String?, handler: MessageHandler?, queue: TaskQueue?) {
        if (channel == null) {
            return
        }
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = Registration(handler, queue)
        }
    }

    // Each queue gets its own background thread.
    fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueue {
        return TaskQueue(Executors.newSingleThreadExecutor { runnable ->
            val thread = Thread(runnable, "engine-task-queue")
            thread.isDaemon = true
            thread
        })
    }
}
