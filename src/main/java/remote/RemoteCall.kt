/*
 * A remote call made through transactWithParcel with a client and a task source.
 */
package remote

interface RemoteCall {
    fun transactWithParcel(client: Any?, taskSource: Any?)
}
