package pdb.app.community

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.PagerGestureImproveView
import pdb.app.profilebase.R as ProfileR
import pdb.app.wording.R as WordingR
import unnamed.dp
import unnamed.getColorCompat

class ExploreHeader @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : LinearLayout(context, set, defStyleAttr) {

    val rvBoards = RecyclerView(context)
    val tvBoardTitle = PBDTextView(context)

    init {
        orientation = VERTICAL
        tvBoardTitle.setTextColor(context.getColorCompat(R.color.gray_04))
        tvBoardTitle.setText(WordingR.string.community_join_communities)
        // Keeps the existing right padding and changes only the other three sides.
        tvBoardTitle.setPadding(
            16.dp(),
            16.dp(),
            tvBoardTitle.paddingRight,
            8.dp()
        )
        addView(tvBoardTitle)
        addView(PagerGestureImproveView(context).apply {
            // A fixed id lets the RecyclerView save and restore its scroll state.
            rvBoards.id = ProfileR.id.rvBoards
            rvBoards.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Items scroll into the padding instead of being cut at its edge.
            rvBoards.clipToPadding = false
            rvBoards.setPadding(8.dp(), rvBoards.paddingTop, 16.dp(), 16.dp())
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            addView(rvBoards, LinearLayout.LayoutParams(-1, -2).also {
                it.topMargin = 12.dp()
            })
        })
    }
}
