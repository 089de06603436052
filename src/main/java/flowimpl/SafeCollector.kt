/*
 * Wraps a collector for a single collection. Emits pass straight through until releaseIntercepted
 * sets the flag, and any emit after that throws IllegalStateException. The flag is volatile, so a
 * release on one thread is seen by an emit on another.
 */
package flowimpl

import flow.Collector

import kotlin.coroutines.CoroutineContext

// Passes emits on to the collector until it is released; an emit after that is an error.
class SafeCollector(private val collector: Collector, val context: CoroutineContext) : Collector {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow emitted after its collection ended" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
