/*
 * Compound view that inflates the refer-reply layout into itself and exposes its binding so
 * callers can fill the quoted reply and board views.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.ViewReferReplyBinding

import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp

class ReferReplyView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ConstraintLayout(context, attr, defStyleAttr) {

    val binding: ViewReferReplyBinding

    var sourceId: String? = null
    var referSource: Any? = null

    init {
        // Attaching to this view is what lets ViewReferReplyBinding.bind(this) find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_refer_reply, this, true)
        binding = ViewReferReplyBinding.bind(this)
        // The refer cover becomes a circle; the board cover and background get 4dp rounded
        // corners.
        binding.ivReferCover.clipToCircle()
        binding.ivQuoteBoardCover.clipToRoundedOutlineDp(4)
        binding.bgQuoteBoard.clipToRoundedOutlineDp(4)
    }
}
