/*
 * A state that holds an error, stamped with the given version.
 */
package state

class ErrorState(val error: Throwable, version: Int) : State(version)
