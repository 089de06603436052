/*
 * One-way event output, where success delivers each event to whoever is listening.
 */
package messaging

interface EventSink {
    fun success(event: Any?)
}
