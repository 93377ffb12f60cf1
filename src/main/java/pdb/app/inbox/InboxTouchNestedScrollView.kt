package pdb.app.inbox

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

class InboxTouchNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NestedScrollView(context, attrs, defStyleAttr) {
    var folderHeight = 0
    var folderOpen: Boolean = true
        set(value) {
            field = value
            // This scrolls on every assignment, even when the value is unchanged.
            if (value) smoothScrollTo(0, 0)
            else smoothScrollTo(0, folderHeight)
        }

    // while scrolling up, this view consumes the scroll before its nested child
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (dy > 0 && canScrollVertically(1)) {
            scrollBy(0, dy)
            consumed[1] = dy
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }

    // snaps the folder open or closed depending on how far it was scrolled
    override fun onStopNestedScroll(child: View, type: Int) {
        super.onStopNestedScroll(child, type)
        // A zero height skips snapping.
        if (folderHeight > 0) {
            // With folderHeight 300, the folder stays open only if scrollY is at most 100;
            // otherwise it closes.
            folderOpen = folderHeight / 3 >= scrollY
        }
    }
}
