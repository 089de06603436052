/*
 * The read side of content: its clip, flags and source, plus the platform ContentInfo when there
 * is one.
 */
package content

import android.content.ClipData
import android.view.ContentInfo

interface ContentCompat {
    val clip: ClipData

    val flags: Int

    // The platform's content, null before API 31.
    val contentInfo: ContentInfo?

    val source: Int
}
