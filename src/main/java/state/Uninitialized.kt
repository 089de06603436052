/*
 * The single starting state, with version 0.
 */
package state

object Uninitialized : State(0)
