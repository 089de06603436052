/*
 * A state that holds a value, stamped with the given version.
 */
package state

class DataState(val value: Any?, version: Int) : State(version)
