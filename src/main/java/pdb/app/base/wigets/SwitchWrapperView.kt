/*
 * Wraps a SwitchCompat with a green thumb tint and intercepts every touch, so the switch never
 * receives touches and changes only through the checked property. Touches go to this container's
 * own onTouchEvent instead.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import pdb.app.base.R

class SwitchWrapperView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val switchView: SwitchCompat = SwitchCompat(context)

    /**
     * Starts from the switch's initial state; it does not follow changes made directly on
     * switchView.
     */
    var checked: Boolean = switchView.isChecked
        set(value) {
            field = value
            switchView.setChecked(value)
        }

    init {
        addView(switchView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // 设置开关的颜色
        switchView.apply {
            thumbTintList =
                ResourcesCompat.getColorStateList(resources, R.color.pbdgreen_03, null)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }


}
