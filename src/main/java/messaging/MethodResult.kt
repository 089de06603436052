/*
 * The three ways a call is answered: a result, an error, or not implemented.
 */
package messaging

interface MethodResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}
