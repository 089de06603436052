// Stand-in for Play services' client base class, which can't be had here: it keeps the remote
// service's binder and gives its service interface through q().
package com.google.android.gms.common.internal

import android.os.IBinder
import android.os.IInterface

abstract class a_2(private val binder: IBinder) {
    protected abstract fun createServiceInterface(binder: IBinder): IInterface

    fun q(): IInterface = createServiceInterface(binder)
}
