/*
 * Sealed base of the states, each with a version: Uninitialized has 0 and FinalState has
 * Int.MAX_VALUE.
 */
package state

sealed class State(val version: Int)
