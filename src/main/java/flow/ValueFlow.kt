/*
 * A suspending invoke that hands a flow's values to the given collector.
 */
package flow

interface ValueFlow {
    suspend fun invoke(collector: Collector)
}
