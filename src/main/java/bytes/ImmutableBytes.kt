/*
 * Gives Tink's immutable byte wrapper, Bytes, the local name ImmutableBytes.
 */
package bytes

typealias ImmutableBytes = com.google.crypto.tink.util.Bytes
