package content

import android.content.ClipData
import android.view.ContentInfo

interface ContentCompat {
    val clip2: ClipData

    val flags2: Int

    // The platform's content, null before API 31.
    val contentInfo: ContentInfo?

    fun getSource2(): Int
}
