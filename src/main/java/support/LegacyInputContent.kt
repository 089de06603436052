/*
 * Holds keyboard content as plain fields with no platform object, the counterpart of
 * FrameworkInputContent.
 */
package support

import android.content.ClipDescription
import android.net.Uri

import inputcontent.InputContent

// Input content before API 25, where the keyboard's grant comes with no platform object.
class LegacyInputContent(
    private val contentUri: Uri?,
    private val description: ClipDescription?,
    private val linkUri: Uri?,
    val flags: Int
) : InputContent {
    /**
     * There is no platform grant to request, so this does nothing and cannot throw.
     */
    override fun requestPermission() {
    }

    /**
     * Returns null to show that no InputContentInfo exists.
     */
    override fun getInputContentInfo(): Any? = null

    override fun getDescription(): ClipDescription? = description

    override fun getContentUri(): Uri? = contentUri

    override fun getLinkUri(): Uri? = linkUri
}
