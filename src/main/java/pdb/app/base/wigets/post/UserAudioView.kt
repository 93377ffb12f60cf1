/*
 * Audio row that either plays back a clip or, once given a placeholder text and arrow, acts as a
 * plain clickable entry. A click toggles playback through the inherited start and pause calls only
 * while no placeholder exists, and always ends by calling onClicked. setupSelfStyle adds the
 * placeholder and arrow views, and setEmptyHolderVisible then swaps between them and the duration,
 * wave and icon views. Detaching from the window releases the current resource from the shared
 * player.
 */
package pdb.app.base.wigets.post

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.PBDTextView
import unnamed.PlayerManager
import unnamed.dp
import unnamed.getColorCompat
import unnamed.withAlpha

class UserAudioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : BaseAudioView(context, attrs, defStyleAttr) {

    /**
     * Placeholder text view, set only by setupSelfStyle; while it is null the view behaves as a
     * player.
     */
    private var empty: View? = null
    /**
     * Trailing arrow, also set only by setupSelfStyle; while it exists, setEmptyHolderVisible
     * keeps the icon hidden.
     */
    private var arrow: View? = null

    var onClicked: (() -> Unit)? = null

    init {
        setOnClickListener {
            // Playback toggling is skipped once setupSelfStyle has run, so styled rows only report
            // clicks.
            if (empty == null) {
                // default show
                var toggled = false
                if (isPlaying) {
                    if (pausePlayback()) {
                        icon.setImageResource(R.drawable.ic_play)
                        waveView.stopAnimation()
                        toggled = true
                    }
                } else {
                    if (startPlayback()) {
                        icon.setImageResource(R.drawable.ic_pause)
                        waveView.startAnimation()
                        toggled = true
                    }
                }

                // The playing flag is flipped only when pausePlayback or startPlayback
                // succeeded.
                if (toggled) isPlaying = !isPlaying
            }

            // Runs on every click in both modes, after any toggle.
            onClicked?.invoke()
        }

        tvDuration.run {
            setTextSize(12f)
        }

        tvUnit.run {
            setTextSize(12f)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Nothing is released when no resource was set.
        resource?.let {
            PlayerManager.getInstance().release(it)
        }
    }

    fun setArrowVisible(visible: Boolean) {
        arrow?.isVisible = visible
    }

    fun setEmptyHolderVisible(visible: Boolean) {
        empty?.isVisible = visible
        tvDuration.isGone = visible
        tvUnit.isGone = visible
        waveView.isGone = visible
        // The play icon stays hidden whenever an arrow exists, even when the placeholder is
        // hidden.
        icon.isGone = visible || arrow != null
    }

    /**
     * Adds a placeholder text and a trailing arrow to this view.
     */
    fun setupSelfStyle(holderText: String) {
        val arrowIcon = PDBImageView(context).apply {
            setImageResource(R.drawable.ic_chevron_arrow)
            alpha = 0.6f
        }

        val emptyHolderTextView = PBDTextView(context).apply {
            setTextSize(12f)
            setTextColor(getColorCompat(context, R.color.white).withAlpha(0.6f))
            setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_small_add_plus, 0, 0, 0
            )
            text = holderText
            TextViewCompat.setCompoundDrawableTintList(this, textColors)
        }

        addView(
            emptyHolderTextView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        addView(arrowIcon, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = 2.dp()
        })

        // Calling this again adds another pair of views, while the fields keep only the latest
        // pair.
        arrow = arrowIcon
        empty = emptyHolderTextView
    }
}
