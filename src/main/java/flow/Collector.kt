/*
 * A single suspending emit that receives each value a flow produces.
 */
package flow

interface Collector {
    suspend fun emit(value: Any?)
}
