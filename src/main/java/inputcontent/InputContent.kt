/*
 * Keyboard content as a uri, a description and a link, plus a permission request.
 * FrameworkInputContent wraps the platform object, while LegacyInputContent keeps plain fields and
 * reports null info.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri

// Content that a keyboard commits: a uri with its description and an optional link.
interface InputContent {
    fun requestPermission()

    fun getInputContentInfo(): Any?

    fun getDescription(): ClipDescription?

    fun getContentUri(): Uri?

    fun getLinkUri(): Uri?
}
