/*
 * A text field that accepts images from the keyboard. onCreateInputConnection advertises image
 * types and wraps the connection, so commitContent goes through ActivityMethodHandler.
 * onReceiveContent writes keyboard content into the text through ContentReceiver.insertText,
 * replacing the selection.
 */
package widgets

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.widget.EditText

import content.ContentReceiver

import inputcontent.FrameworkInputContent

import platform.ActivityMethodHandler

import wrapper.MultiTypeDelegate

// A text field that takes the images a keyboard commits.
class ContentEditText(context: Context) : EditText(context) {
    // The platform's text view turns down what a keyboard commits; this one puts it in its text.
    override fun onReceiveContent(payload: ContentInfo): ContentInfo? {
        // Content from any other source keeps the platform's own handling.
        if (payload.source != ContentInfo.SOURCE_INPUT_METHOD) {
            return super.onReceiveContent(payload)
        }
        ContentReceiver.insertText(this, payload.clip)
        // Returning null tells the platform that the whole payload was used.
        return null
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs) ?: return null
        // contentMimeTypes exists from API 25, and it is what lets the keyboard offer images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            outAttrs.contentMimeTypes = arrayOf("image/*")
        }
        return object : InputConnectionWrapper(connection, true) {
            /**
             * The tests show a commit returning true with the uri's text in the view, and a
             * refused permission returning false.
             */
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
                return ActivityMethodHandler(0, this@ContentEditText)
                    .commitContent(MultiTypeDelegate(12, FrameworkInputContent(info)), flags, opts)
            }
        }
    }
}
