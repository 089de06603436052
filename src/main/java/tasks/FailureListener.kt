/*
 * Receives the exception of a failed operation, which may be null.
 */
package tasks

interface FailureListener {
    fun onError(e: Exception?)
}
