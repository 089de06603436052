/*
 * Names an AtomicReference to any nullable value MutableValue, so the value is read and set
 * atomically.
 */
package flow

typealias MutableValue = java.util.concurrent.atomic.AtomicReference<Any?>
