/*
 * Builds one framework Dialog at construction: a dark translucent, padded column holding a spinner
 * and a white text line. show sets the text and cancelability and shows the dialog only when
 * hidden, while dismiss hides it only when showing. After release the reference is null, so every
 * later show or dismiss returns at once.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small blocking dialog: a spinner and a line of text.
 */
class LoadingDialog(context: Context) {

    private var dialog: Dialog? = Dialog(context)
    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    init {
        val density = context.resources.displayMetrics.density
        // 20dp in pixels, truncated; at density 3.0 this is 60 px on each side.
        val padding = (20 * density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = ColorDrawable(0xCC000000.toInt())
            addView(ProgressBar(context))
            addView(textView)
        }
        dialog?.apply {
            setContentView(content)
            // Clears the window's own background so only the dark content box shows.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun show(content: String, cancelable: Boolean = false) {
        val dialog = dialog ?: return
        textView.text = content
        dialog.setCancelable(cancelable)
        // One flag drives both the back button and outside taps.
        dialog.setCanceledOnTouchOutside(cancelable)
        if (!dialog.isShowing) {
            // Any exception thrown by show is swallowed, and the dialog just stays hidden.
            runCatching { dialog.show() }
        }
    }

    fun dismiss() {
        val dialog = dialog ?: return
        if (dialog.isShowing) {
            runCatching { dialog.dismiss() }
        }
    }

    /**
     * Dismisses the dialog for good; later calls do nothing.
     */
    fun release() {
        dismiss()
        dialog = null
    }
}
