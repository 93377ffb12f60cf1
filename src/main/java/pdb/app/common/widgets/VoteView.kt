package pdb.app.common.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.R
import pdb.app.repo.common.VoteType
import unnamed.FontWeight2
import unnamed.dpIn
import unnamed.getColorCompat

/**
 * The up icon, the vote count with the share of up votes, and the down icon that [VotesView] holds.
 * A touch on the left part (up icon and count) counts as an up vote, one on the down icon as a
 * down vote: the view takes the matching id (ivVote / ivDownVote), which click listeners read.
 */
class VoteView(context: Context) : LinearLayout(context) {

    private val upIcon = ImageView(context).apply { setImageResource(pdb.app.base.R.drawable.ic_vote_up_24) }
    private val countText = PBDTextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val percentText = PBDTextView(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val downIcon = ImageView(context).apply { setImageResource(pdb.app.base.R.drawable.ic_vote_down_24) }

    /** Where the last touch went down: true on the up icon and count, false on the down icon. */
    var clickForVoteUp = true
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val gap = 4.dpIn(context)
        addView(upIcon, LayoutParams(20.dpIn(context), 20.dpIn(context)))
        addView(countText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = gap })
        addView(percentText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = gap })
        addView(downIcon, LayoutParams(20.dpIn(context), 20.dpIn(context)).apply { marginStart = gap })
    }

    fun setFontWeight(fontWeight: FontWeight2) {
        countText.setFontWeight(fontWeight)
    }

    fun setFontSize(size: Float) {
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setIconSize(size: Int) {
        for (icon in arrayOf(upIcon, downIcon)) {
            icon.layoutParams = icon.layoutParams.apply {
                width = size
                height = size
            }
        }
    }

    /**
     * Shows the up-vote count and, when there are votes, the share of up votes; the icon of
     * [voteType] is tinted. Null sizes and colour keep the current ones.
     */
    fun setVotes(
        votesUp: Int,
        votesDown: Int,
        voteType: VoteType,
        animate: Boolean,
        inActiveColor: Int?,
        textSize: Int?,
        percentTextSize: Int?,
        updateUI: Boolean,
    ) {
        val inactive = inActiveColor ?: context.getColorCompat(pdb.app.base.R.color.gray_03)
        val upColor = if (voteType == VoteType.UP) context.getColorCompat(pdb.app.base.R.color.gray_01) else inactive
        val downColor = if (voteType == VoteType.DOWN) context.getColorCompat(pdb.app.base.R.color.sematic_error) else inactive
        upIcon.imageTintList = ColorStateList.valueOf(upColor)
        downIcon.imageTintList = ColorStateList.valueOf(downColor)
        textSize?.let { countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        percentTextSize?.let { percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
        countText.setTextColor(upColor)
        percentText.setTextColor(inactive)
        countText.text = votesUp.coerceAtLeast(0).toString()
        val total = votesUp.coerceAtLeast(0) + votesDown.coerceAtLeast(0)
        percentText.text = if (total > 0) "${votesUp.coerceAtLeast(0) * 100 / total}%" else ""
        percentText.visibility = if (total > 0) VISIBLE else GONE
        if (animate && updateUI) {
            countText.animate().cancel()
            countText.scaleX = 1.2f
            countText.scaleY = 1.2f
            countText.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            clickForVoteUp = ev.x < downIcon.left
            id = if (clickForVoteUp) R.id.ivVote else R.id.ivDownVote
        }
        return super.dispatchTouchEvent(ev)
    }
}
