/*
 * Backs InputContent with the platform's InputContentInfo, which exists from API 25, and forwards
 * every getter and requestPermission to it. getInputContentInfo hands back the wrapped object
 * itself. The secondary constructor builds a new InputContentInfo, so its uri and description must
 * be non-null or it throws NullPointerException.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

// Input content over the platform's InputContentInfo, from API 25.
class FrameworkInputContent(private val info: InputContentInfo) : InputContent {
    constructor(uri: Uri?, description: ClipDescription?, linkUri: Uri?) :
        this(InputContentInfo(uri!!, description!!, linkUri))

    override fun requestPermission() {
        info.requestPermission()
    }

    override fun getInputContentInfo(): Any = info

    override fun getDescription(): ClipDescription = info.description

    override fun getContentUri(): Uri = info.contentUri

    override fun getLinkUri(): Uri? = info.linkUri
}
