/*
 * Shows one of three placeholder views, each centred in this frame and driven by setState: a
 * loading indicator, an error view with a retry button, or an empty view. Each placeholder is
 * created the first time its state is entered and kept afterwards. Entering a state hides the
 * placeholders that already exist before showing the chosen one. Any other state hides the whole
 * frame. The retry button forwards to onErrorRetryClick.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.wigets.AnimLoadingView
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.wording.R.string
import unnamed.LoadState
import unnamed.getColorCompat

class PlayerStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var loadingView: View? = null
    private var errorView: View? = null
    private var emptyView: View? = null

    /**
     * Starts as NONE, so setState(NONE) on a fresh view returns early and leaves its visibility as
     * it was.
     */
    private var state: LoadState = LoadState.NONE

    /**
     * Read at tap time, so it can be assigned before or after the error view is created.
     */
    var onErrorRetryClick: (() -> Unit)? = null

    private fun createEmptyView(): View {
        if (emptyView == null) {
            emptyView = EmptyView(context).apply {
                textView.setTextColor(context.getColorCompat(R.color.gray_01))
                // -2 is WRAP_CONTENT, so the placeholder keeps its own size and sits centred.
                this@PlayerStatusView.addView(this, FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER })
            }
        }
        return emptyView!!
    }

    private fun createErrorView(): View {
        if (errorView == null) {
            errorView = ErrorRetryView(context).apply {
                retryButton.setOnClickListener { this@PlayerStatusView.onErrorRetryClick?.invoke() }
                retryButton.text = context.getString(string.player_reload)
                this@PlayerStatusView.addView(this, FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER })
            }
        }
        return errorView!!
    }

    private fun createLoadingView(): View {
        if (loadingView == null) {
            loadingView = AnimLoadingView(context).apply {
                setTextColor(context.getColorCompat(R.color.gray_02))
                this@PlayerStatusView.addView(this, FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER })
            }
        }
        return loadingView!!
    }

    fun setState(state: LoadState) {
        // Repeating the current state does nothing, so no views are created or toggled again.
        if (this.state == state) {
            return
        }
        when (state) {
            // The ?. calls hide only placeholders that already exist. The error view is then
            // created if needed and shown.
            LoadState.ERROR -> {
                isVisible = true
                loadingView?.isGone = true
                emptyView?.isGone = true
                createErrorView().isVisible = true
            }
            LoadState.LOADING -> {
                isVisible = true
                errorView?.isGone = true
                emptyView?.isGone = true
                createLoadingView().isVisible = true
            }
            LoadState.EMPTY -> {
                isVisible = true
                errorView?.isGone = true
                loadingView?.isGone = true
                createEmptyView().isVisible = true
            }
            else -> {
                loadingView?.isGone = true
                errorView?.isGone = true
                loadingView?.isGone = true
                isVisible = false
            }
        }
        // Stored only after the switch, and used by the early-return check on the next call.
        this.state = state
    }
}
