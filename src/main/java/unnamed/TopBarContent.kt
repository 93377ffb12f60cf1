package unnamed

import android.view.Gravity
import android.widget.LinearLayout
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.AppTopBar
import pdb.app.base.wigets.PBDTextView

/**
 * A user's small cover and name in the middle of [topBar] (centred when [alignCenter]); the name
 * starts as [name].
 */
class TopBarContent(topBar: AppTopBar, alignCenter: Boolean, name: String) {
    val cover = PDBImageView(topBar.context).apply { clipToCircle() }
    val name = PBDTextView(topBar.context).apply { text = name }

    init {
        val row = LinearLayout(topBar.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(cover, LinearLayout.LayoutParams(24.dp, 24.dp).apply { marginEnd = 8.dp })
            addView(this@TopBarContent.name)
        }
        topBar.setCenterContent(row, alignCenter)
    }
}
