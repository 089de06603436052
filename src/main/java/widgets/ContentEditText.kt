package widgets

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.widget.EditText

import inputcontent.FrameworkInputContent

import platform.ActivityMethodHandler

import wrapper.MultiTypeDelegate

// A text field that takes the images a keyboard commits.
class ContentEditText(context: Context) : EditText(context) {
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        outAttrs.contentMimeTypes = arrayOf("image/*")
        return object : InputConnectionWrapper(connection, true) {
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
                return ActivityMethodHandler(0, this@ContentEditText)
                    .commitContent(MultiTypeDelegate(12, FrameworkInputContent(info)), flags, opts)
            }
        }
    }
}
