/*
 * Forwards every value unchanged; index is kept for callers, and emit does not read it.
 */
package state

import flow.Collector

// Passes each value on to the collector.
class ForwardingCollector(private val collector: Collector, val index: Int) : Collector {
    override suspend fun emit(value: Any?) {
        collector.emit(value)
    }
}
