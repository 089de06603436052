/*
 * Names Java's ThreadFactory, which creates the threads that workers run on.
 */
package threads

typealias WorkerThreadFactory = java.util.concurrent.ThreadFactory
