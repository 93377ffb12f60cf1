/*
 * Circular avatar built as a frame: a center-cropped cover image fills it, and the optional
 * overlays are built the first time they are turned on and afterwards only shown or hidden. A
 * voice icon with a blurred circular backdrop sits at the bottom start, an online dot sits at the
 * bottom end, and a full-size blur backdrop can cover the image. Set avatarSize before the voice
 * icon is first shown, because the overlays read it only when they are built.
 */
package pdb.app.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.ui.PDBImageView
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectView
import unnamed.clipToCircle
import unnamed.dp

class UserAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val cover: PDBImageView

    /**
     * Edge length in dp of the voice icon and its backdrop, converted to pixels with dp when they
     * are built.
     */
    var avatarSize: Int = 24

    var hasVoice: Boolean = false
        set(value) {
            // Only a change from false to true builds or reveals the icon; the next line handles
            // hiding and does nothing while no icon exists.
            if (value && value != field) {
                getVoiceIcon().visibility = View.VISIBLE
            }
            voiceIcon?.isVisible = value
            field = value
        }

    private fun getVoiceIcon(): PDBImageView {
        // On first use this creates the icon and caches it in voiceIcon, and only that new view is
        // configured and added. Later calls return the cached view without adding it again.
        return voiceIcon ?: PDBImageView(context).also {
            voiceIcon = it
        }.apply {
            setImageResource(R.drawable.ic_avatar_voice)
            addBlurBackdrop()
            addView(
                this,
                LayoutParams(avatarSize.dp, avatarSize.dp).apply {
                    gravity = Gravity.START or Gravity.BOTTOM
                })
        }
    }

    private fun addBlurBackdrop() {
        blurBackdrop = BackdropVisualEffectView(context).apply {
            simpleSize = 4F
            alpha = 0.8F
            clipToCircle()
            visualEffect = FastBlurEffect()
            addView(
                this,
                LayoutParams(avatarSize.dp, avatarSize.dp).apply {
                    gravity = Gravity.BOTTOM or Gravity.START
                })
        }
    }

    private var voiceIcon: PDBImageView? = null

    private var onlineDot: PDBImageView? = null
    private var blurBackdrop: BackdropVisualEffectView? = null

    fun addCoverBackdrop() {
        // Returning early means repeated calls never build a second backdrop.
        if (coverBackdrop != null) return
        coverBackdrop = BackdropVisualEffectView(context).apply {
            clipToCircle()
            simpleSize = 6F
            visualEffect = FastBlurEffect()
            addView(
                this,
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private var coverBackdrop: BackdropVisualEffectView? = null

    init {
        cover = PDBImageView(context).apply {
            setBackgroundResource(R.color.window_bg)
            clipToCircle()
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.CENTER_CROP
            addView(
                this, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }
    var online: Boolean = false
        set(value) {
            if (field != value){
                // The dot is built only on the first switch to true. Switching back to false just
                // hides it, and setting the same value again does nothing.
                if (value && onlineDot == null){
                    onlineDot = PDBImageView(context).apply {
                        setImageResource(R.drawable.online_dot)
                        addView(this, LayoutParams(12.dp,12.dp).apply {
                            gravity = Gravity.BOTTOM or Gravity.END
                        })
                    }
                }

                onlineDot?.isVisible = value
            }
            field = value
        }

    var coverBlur = false
        set(value) {
            field = value
            // Turning the blur on builds the backdrop once; turning it off only hides an existing
            // one.
            if (value) {
                addCoverBackdrop()
            }
            coverBackdrop?.isVisible = value
        }

}
