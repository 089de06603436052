/*
 * Holds one Handler, whose eventSink stays null until a listener supplies one.
 */
package plugins

import messaging.ChannelEventSink

// An event stream; its handler holds the sink while the stream is listened to.
class StreamPlugin {
    val streamHandler = Handler()

    class Handler {
        var eventSink: ChannelEventSink? = null
    }
}
