package pdb.app.base.wigets

import android.view.View

class ReadMoreTextView {
    class PostLayoutRunnable(private val view: View, private val readMoreTextView: ReadMoreTextView) : Runnable {
        override fun run() {
            readMoreTextView.refreshReadMore()
        }
    }
}
