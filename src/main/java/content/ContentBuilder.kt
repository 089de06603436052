/*
 * Collects a link uri, extras and flags, then builds one ContentPayload from them.
 */
package content

import android.net.Uri
import android.os.Bundle

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(bundle: Bundle?)

    fun setFlags(flags: Int)

    fun build(): ContentPayload
}
