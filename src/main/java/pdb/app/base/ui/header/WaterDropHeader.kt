/*
 * Ties a WaterDropView to the refresh layout's header callbacks. Drag moves set the drop's
 * progress, the start of the refresh animation switches it to loading, and finish turns loading
 * off and empties the progress. The callbacks arrive in that order for each refresh, so the view
 * is always reset before the next pull.
 */
package pdb.app.base.ui.header

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import pdb.app.base.wigets.WaterDropView

/**
 * The app's pull-to-refresh header: a WaterDropView that follows the pull and turns into the
 * loading arc while the refresh runs.
 */
class WaterDropHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {

    private val dropView = WaterDropView(context).apply { setManualStopLoading(true) }

    init {
        // 56 dp converted to px, for example 168 px at density 3; the drop is centred in the
        // header at that size.
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(dropView, RelativeLayout.LayoutParams(size, size).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        gravity = Gravity.CENTER
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        // While the drop view reports busy, drag moves leave its progress as it is.
        if (!dropView.isBusy()) dropView.updateProgress(percent, initial = true)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        dropView.setLoading(true)
        dropView.playLoading()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        dropView.setLoading(false)
        dropView.updateProgress(0f, initial = true)
        // The returned int is the delay in ms before the layout closes the header; 0 closes it at
        // once.
        return 0
    }
}
