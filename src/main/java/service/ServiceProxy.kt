/*
 * Wraps a remote binder with its descriptor, and asBinder returns that same binder.
 */
package service

import android.os.IBinder
import android.os.IInterface

// The remote service's binder with the interface token its calls carry.
class ServiceProxy(val remote: IBinder, val descriptor: String) : IInterface {
    override fun asBinder(): IBinder = remote
}
