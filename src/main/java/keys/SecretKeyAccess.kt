/*
 * Names Tink's SecretKeyAccess token, which guards access to secret key material.
 */
package keys

typealias SecretKeyAccess = com.google.crypto.tink.SecretKeyAccess
