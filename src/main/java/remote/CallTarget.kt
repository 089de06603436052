/*
 * A marker interface with no members, so any class can implement it.
 */
package remote

interface CallTarget
