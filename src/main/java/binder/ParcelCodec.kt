package binder

object ParcelCodec {
    // The flags a payload is written to a parcel with.
    const val FLAG: Int = 0
}
