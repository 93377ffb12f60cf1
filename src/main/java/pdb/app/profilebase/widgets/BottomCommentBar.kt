/*
 * A bottom action bar with comment, vote, save and share controls, in which every control's click
 * is forwarded to the single public clickListener along with the clicked view, so the caller tells
 * the actions apart by view. The owner pushes state back in through updateSavedState, updateVotes
 * and setShareEnable; no click handler here changes that state itself.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import pdb.app.base.R
import pdb.app.profilebase.databinding.ViewCommentBottomActionBarBinding
import pdb.app.repo.common.VoteType

import unnamed.DpConverter
import unnamed.FontWeight2
import unnamed.clipToCircle
import unnamed.getColorCompat

class BottomCommentBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : ConstraintLayout(context, attributeSet, style) {

    private val binding: ViewCommentBottomActionBarBinding

    private var shareEnabled: Boolean = false
    /**
     * Shared by all four controls; while it is null, clicks are silently dropped.
     */
    var clickListener: View.OnClickListener? = null

    init {
        // The bar is lifted by a 16dp translationZ plus 4dp elevation so it draws above content
        // scrolling beneath it.
        translationZ = DpConverter.dpToPxFloat(16, context)
        elevation = DpConverter.dpToPxFloat(4, context)
        setBackgroundResource(R.color.bg_02)
        binding = ViewCommentBottomActionBarBinding.inflate(LayoutInflater.from(context), this)

        binding.tvComment.apply {
            clipToCircle()
            setOnClickListener(::onCommentClick)
        }

        binding.votesView.setupOnClickListener(::onVoteClick)
        binding.ivSave.setOnClickListener(::onSaveClick)
        binding.ivShare.setOnClickListener(::onShareClick)

        binding.votesView.setVoteFontWeight(FontWeight2.SemiBold)
        binding.votesView.setVoteTextSize(14f)

        shareEnabled = true
    }

    private fun onCommentClick(v: View) {
        clickListener?.onClick(v)
    }

    private fun onVoteClick(v: View) {
        clickListener?.onClick(v)
    }

    private fun onSaveClick(v: View) {
        clickListener?.onClick(v)
    }

    private fun onShareClick(v: View) {
        clickListener?.onClick(v)
    }

    /**
     * Fires the comment control's click as if tapped, so clickListener receives tvComment just as
     * for a user tap.
     */
    fun performCommentClick() {
        binding.tvComment.performClick()
    }

    /**
     * Saved shows ic_saved tinted orange_02, unsaved shows ic_bookmark tinted gray_02; both icon
     * and tint are replaced on every call, so a toggle never keeps the old color.
     */
    fun updateSavedState(isSaved: Boolean) {
        if (isSaved) {
            binding.ivSave.setImageResource(R.drawable.ic_saved)
            binding.ivSave.imageTintList = ColorStateList.valueOf(getColorCompat(context, R.color.orange_02))
        } else {
            binding.ivSave.setImageResource(R.drawable.ic_bookmark)
            binding.ivSave.imageTintList = ColorStateList.valueOf(getColorCompat(context, R.color.gray_02))
        }
    }

    fun updateVotes(likeCount: Int, dislikeCount: Int, myVote: VoteType) {
        // Counts and the user's vote pass straight through, always animated.
        binding.votesView.bindVote(likeCount, dislikeCount, myVote, animate = true)
    }

    fun setShareEnable(enable: Boolean) {
        shareEnabled = enable
        // GONE rather than INVISIBLE, so the hidden share button takes no space in the layout.
        binding.ivShare.visibility = if (enable) View.VISIBLE else View.GONE
    }
}
