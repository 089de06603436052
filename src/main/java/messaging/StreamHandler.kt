/*
 * Starts and stops an event stream, and onListen receives the sink for the events.
 */
package messaging

interface StreamHandler {
    fun onListen(arguments: Any?, eventSink: EventSink?)

    fun onCancel(arguments: Any?)
}
