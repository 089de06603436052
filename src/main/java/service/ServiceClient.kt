/*
 * Gives a_2 a ServiceProxy for each binder, carrying the descriptor passed to this client.
 */
package service

import android.os.IBinder
import android.os.IInterface

import com.google.android.gms.common.internal.a_2

class ServiceClient(binder: IBinder, private val descriptor: String) : a_2(binder) {
    override fun createServiceInterface(binder: IBinder): IInterface = ServiceProxy(binder, descriptor)
}
