/*
 * Called with a finished task, so its location result can be read.
 */
package tasks

interface CompleteListener {
    fun onLocationResult(task: Task)
}
