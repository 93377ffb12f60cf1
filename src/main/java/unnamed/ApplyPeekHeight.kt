package unnamed

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

/**
 * Opens the bottom sheet holding this view at its full height (it skips the collapsed state), with
 * its top corners rounded by [cornerRadius] pixels.
 */
fun View.applyPeekHeight(cornerRadius: Float) {
    post {
        val sheet = parent as? FrameLayout ?: return@post
        val behavior = runCatching { BottomSheetBehavior.from(sheet) }.getOrNull() ?: return@post
        behavior.skipCollapsed = true
        behavior.peekHeight = sheet.height
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val background = sheet.background as? MaterialShapeDrawable
        background?.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setTopLeftCornerSize(cornerRadius)
            .setTopRightCornerSize(cornerRadius)
            .build()
    }
}
