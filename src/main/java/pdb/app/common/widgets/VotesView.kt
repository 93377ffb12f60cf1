/*
 * Wraps a VoteView in a frame that reads styling attributes once and passes them on with each
 * bindVote call. A tap on the frame, or a choice in the long-press menu, first sets the inner
 * view's id to ivVote or ivDownVote, then runs onVoteUp or onVoteDown, and then calls performClick
 * on the inner view. That way the listener installed by setupOnClickListener learns the direction
 * from view.id. While the menu is open a tab-to-vote hint takes the place of the vote view, and
 * the block passed to showAnchored swaps them back.
 */
package pdb.app.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import app.base.ui.popup.MenuPopup
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.R
import pdb.app.repo.common.VoteType
import unnamed.FontWeight2
import unnamed.clipToCircle
import unnamed.decimalDpIn
import unnamed.dpIn
import unnamed.enableAfterDelay
import unnamed.getColorCompat
import unnamed.sp
import kotlin.math.max

class VotesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Vertical padding in px for the inner vote view and the hint's margins; stays 0 without
     * attributes.
     */
    private var paddingTop = 0
    private var paddingBottom = 0
    /**
     * These stay null when the view is built without attributes and are then passed to setVotes as
     * null.
     */
    private var inActiveColor : Int? = null
    private var textSize : Int? = null
    private var percentTextSize : Int? = null

    fun setVoteFontWeight(fontWeight: FontWeight2){
        voteView.setFontWeight(fontWeight)
    }

    fun setVoteTextSize(size: Float){
        voteView.setFontSize(size)
    }

    fun setupOnClickListener(clickListener: OnClickListener){
        // The lifecycle is passed to enableAfterDelay only when the view tree has a lifecycle
        // owner. The caller's listener is called either way.
        voteView.setOnClickListener { view ->
            val lifecycle = this.findViewTreeLifecycleOwner()?.lifecycle
            if (lifecycle != null){
                view.enableAfterDelay(lifecycle)
            }
            clickListener.onClick(view)
        }
    }

    fun bindVote(
        votesUp: Int,
        votesDown: Int,
        voteType: VoteType,
        animate: Boolean = true,
        updateUI:Boolean = false
    ) {
        // Every rebind forwards the stored attribute values along with the counts.
        voteView.setVotes(votesUp, votesDown, voteType, animate,inActiveColor,textSize,percentTextSize,updateUI)
    }

    private val voteView: VoteView = VoteView(context).apply {
        val padding = 4.dpIn(context)
        // Start padding is at least 4dp, or the host's start padding if that is larger. Top and
        // bottom copy the inner view's own values here, because this initializer runs before init
        // has read the attributes.
        setPadding(
            max(padding, this@VotesView.paddingStart),
            this.paddingTop,
            padding,
            this.paddingBottom
        )
        // Starts as the up-vote id; taps and menu choices overwrite it before each performClick.
        id = R.id.ivVote
        this@VotesView.addView(
            this,
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            })
    }

    var enableDownVote = true
    var onVoteUp:(()->Unit)? = null
    var onVoteDown:(()->Unit)? = null

    private var tabToVoteText: PBDTextView? = null
    private fun showTabToVote(){
        // The hint is built once, and its margins take the vertical padding values as they are at
        // first display.
        if (tabToVoteText == null){
            tabToVoteText = PBDTextView(context).apply {
                setTextSize(10F)
                val dp13 = 13.dpIn(context)
                val dp10p5 = 10.5.decimalDpIn(context).toInt()
                minimumHeight = 34.dpIn(context)
                gravity = Gravity.CENTER
                clipToCircle()
                setText(pdb.app.wording.R.string.common_tab_to_vote)
                setPadding(dp13, dp10p5, dp13, dp10p5)
                setBackgroundColor(context.getColorCompat(pdb.app.base.R.color.bg_03))
                setTextColor(context.getColorCompat(pdb.app.base.R.color.gray_04))
                addView(this, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = this@VotesView.paddingTop
                    bottomMargin = this@VotesView.paddingBottom
                })
            }
        }
        tabToVoteText?.visibility = View.VISIBLE
        voteView.visibility = View.GONE
    }

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.VotesView)
            array.getBoolean(R.styleable.VotesView_showLikeTextIfEmpty,false)
            paddingTop = array.getDimensionPixelSize(R.styleable.VotesView_votePaddingTop, paddingTop)
            paddingBottom = array.getDimensionPixelSize(R.styleable.VotesView_votePaddingBottom, paddingBottom)
            voteView.setIconSize(array.getDimensionPixelSize(R.styleable.VotesView_voteIconSize, 20.dpIn(context)))
            inActiveColor = array.getColor(R.styleable.VotesView_voteInActiveColor,context.getColorCompat(pdb.app.base.R.color.gray_03))
            textSize = array.getDimensionPixelSize(R.styleable.VotesView_voteTextSize,14.sp(context))
            percentTextSize = array.getDimensionPixelSize(R.styleable.VotesView_votePercentTextSize,10.sp(context))
            array.recycle()
        }
        // Runs after the attributes are read, so the inner view gets the attribute padding, or
        // zero at top and bottom.
        voteView.setPadding(
            voteView.paddingLeft,
            paddingTop,
            voteView.paddingRight,
            paddingBottom
        )
        // clickForVoteUp picks the direction. The id must be set before performClick so the inner
        // listener can tell up from down.
        setOnClickListener {
            if (voteView.clickForVoteUp){
                voteView.id = R.id.ivVote
                onVoteUp?.invoke()
            }else{
                voteView.id = R.id.ivDownVote
                onVoteDown?.invoke()
            }
            voteView.performClick()
        }

        voteView.setOnLongClickListener {
            // When down-votes are disabled, the long-press is consumed without opening the menu.
            if (!enableDownVote){
                return@setOnLongClickListener true
            }
            showTabToVote()
            // Offsets are 12dp across and minus the measured height plus 112dp vertically, e.g.
            // -152dp for a 40dp-tall view.
            MenuPopup(context).showMenuItems(
                arrayOf(
                    MenuPopup.MenuItem(
                        id = R.id.ivVote,
                        text = context.getString(pdb.app.wording.R.string.vote_helpful_menu_text),
                        icon = pdb.app.base.R.drawable.ic_vote_up_24,
                        iconTintColor = context.getColorCompat(pdb.app.base.R.color.gray_01)
                    ),
                    MenuPopup.MenuItem(
                        id = R.id.ivDownVote,
                        text = context.getString(pdb.app.wording.R.string.vote_not_helpful_menu_text),
                        icon = pdb.app.base.R.drawable.ic_vote_down_24,
                        iconTintColor = context.getColorCompat(pdb.app.base.R.color.sematic_error),
                        dividerHeight = 8.dpIn(context),
                    ),
                ),
                gravity = Gravity.END,
                listener = { view ->
                    when (view.id) {
                        R.id.ivVote -> {
                            voteView.id = R.id.ivVote
                            onVoteUp?.invoke()
                            voteView.performClick()
                        }

                        R.id.ivDownVote -> {
                            voteView.id = R.id.ivDownVote
                            onVoteDown?.invoke()
                            voteView.performClick()
                        }
                    }
                }
            ).showAnchored(
                this,
                12.dpIn(context),
                -measuredHeight - 112.dpIn(context)
            ){
                voteView.visibility = View.VISIBLE
                tabToVoteText?.visibility = View.GONE
            }
            // Returning true consumes the long-press, so no normal click follows it.
            true
        }
    }


}
