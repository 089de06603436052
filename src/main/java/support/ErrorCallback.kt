/*
 * Receives the ErrorCode of a location operation that failed.
 */
package support

import geo.ErrorCode

interface ErrorCallback {
    fun onError(errorCode: ErrorCode)
}
