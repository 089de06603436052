/*
 * Base for flows that emit their values into a SafeCollector when they are collected.
 */
package operations

import flowimpl.SafeCollector

// The caller's flow: it emits its values into the collector it is given.
abstract class Operation {
    abstract suspend fun collectSafely(collector: SafeCollector)
}
