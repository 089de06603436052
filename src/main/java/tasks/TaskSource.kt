/*
 * A task that its owner finishes. After setResult, isSuccessful is true even for a null result.
 * Before that, it is false and getResult is null.
 */
package tasks

// A task that its owner completes with setResult.
class TaskSource : Task {
    private var completed = false
    private var result: Any? = null

    fun setResult(result: Any?) {
        this.result = result
        completed = true
    }

    override fun isSuccessful(): Boolean = completed

    override fun getResult(): Any? = result
}
