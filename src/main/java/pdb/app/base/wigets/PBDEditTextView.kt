/*
 * An edit text that accepts images committed by the keyboard and hands their content URI to the
 * onInputImageReceived handler. onCreateInputConnection declares the accepted image types and
 * wraps the connection so that committed content reaches handleCommitContent, which first requests
 * read permission when the keyboard grants it. It also turns autofill off from Android Q on, uses
 * a software layer on Android 8.1 and older, and shares the spannable factory of PBDTextView.
 */
package pdb.app.base.wigets

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

open class PBDEditTextView : AppCompatEditText {

    private var inputImageListener: ((Uri) -> Unit)? = null

    var onInputImageReceived: ((Uri) -> Unit)?
        get() = inputImageListener
        set(value) {
            inputImageListener = value
        }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.editTextStyle
    ) : super(context, attrs, defStyleAttr) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
        setSpannableFactory(PBDTextView.spannableFactory)
    }

    private fun handleCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        // Permission is requested only when the keyboard sets the grant flag; if the request
        // throws, the content is refused.
        if ((flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                return false // return false if failed
            }
        }

        // Returning true reports the content as consumed; with no handler set it is reported as
        // not handled.
        return inputImageListener?.let {
            it(inputContentInfo.contentUri)
            true
        } ?: false
    }

    override fun getAutofillType(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return View.AUTOFILL_TYPE_NONE
        }
        return super.getAutofillType()
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        // With no base connection there is nothing to wrap, so null is returned as is.
        val ic = super.onCreateInputConnection(editorInfo) ?: return null
        // Only these four image types are declared as accepted for committed content.
        EditorInfoCompat.setContentMimeTypes(
            editorInfo,
            arrayOf("image/jpeg", "image/png", "image/gif", "image/webp")
        )

        return InputConnectionCompat.createWrapper(ic, editorInfo, ::handleCommitContent)
    }
}
