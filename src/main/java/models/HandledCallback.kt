/*
 * Reports whether a key event was handled, called once per reply.
 */
package models

fun interface HandledCallback {
    fun onHandled(handled: Boolean)
}
