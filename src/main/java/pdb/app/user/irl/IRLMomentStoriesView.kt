/*
 * Stacks three rows vertically for the IRL stories section: a title, a horizontal RecyclerView of
 * stories and an edit-photos button. The views are built and laid out entirely in code. rvStories
 * and tvEdit are public so the owner can attach an adapter and a click handler, while the title
 * stays internal.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R.color
import pdb.app.base.wigets.PBDTextView
import pdb.app.wording.R.string
import unnamed.FontWeight
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat

class IRLMomentStoriesView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {

    private val tvTitle: PBDTextView = PBDTextView(context)

    val tvEdit: PBDTextView = PBDTextView(context)

    val rvStories: RecyclerView = RecyclerView(context)

    init {
        orientation = VERTICAL
        updatePadding(top = 16.dp)

        tvTitle.run {
            textSize = 14f
            minHeight = 21.dp
            gravity = Gravity.CENTER
            setTextColor(context.getColorCompat(color.gray_04))
            updatePadding(left = 16.dp)
            setText(string.irl_tab)
        }
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        rvStories.run {
            // Gives the list a fixed resource id, which lets the framework save and restore its
            // state, such as scroll position.
            id = pdb.app.user.R.id.rvStories
            layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
            updatePadding(left = 16.dp, right = 16.dp)
            // With clipToPadding off, items scroll into the 16dp side padding instead of being cut
            // at its edge.
            clipToPadding = false
        }
        addView(rvStories, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = 12.dp
        })

        tvEdit.run {
            textSize = 14f
            minHeight = 40.dp
            setFontWeight(FontWeight.SemiBold)
            gravity = Gravity.CENTER
            clipToRoundedOutlineDp(8)
            setTextColor(context.getColorCompat(color.gray_02))
            setBackgroundResource(color.bg_04)
            updatePadding(left = 16.dp, top = 12.dp, right = 16.dp, bottom = 12.dp)
            setText(string.irl_edit_photos)
        }
        // Spans the width less 12dp margins on each side, with a 12dp top gap separating it from
        // the list.
        addView(tvEdit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
            marginStart = 12.dp
            marginEnd = 12.dp
            topMargin = 12.dp
        })
    }
}
