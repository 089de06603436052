/*
 * A unit of work with a success flag and a result that can be read.
 */
package tasks

interface Task {
    fun isSuccessful(): Boolean

    fun getResult(): Any?
}
