/*
 * A single shared scheduler: the constructor is private, so INSTANCE is the only one.
 */
package scheduling

class TaskScheduler private constructor() {
    companion object {
        val INSTANCE = TaskScheduler()
    }
}
