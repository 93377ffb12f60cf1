/*
 * Shows a LoadingView, tinted with gray_01, centered at its own wrapped size inside a FrameLayout
 * that serves as the header while older messages load.
 */
package pdb.app.chat.message.holder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import pdb.app.base.R
import pdb.app.base.wigets.LoadingView
import unnamed.getColorCompat

/**
 * 加载更多时的头部加载动画视图。
 *
 * 在 FrameLayout 中央展示一个 LoadingView。
 */
class LoadHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /** 居中显示的加载动画 */
    val loadingView = LoadingView(context)

    init {
        loadingView.setColor(context.getColorCompat(R.color.gray_01))
        // WRAP_CONTENT with CENTER gravity keeps the animation at its natural size in the middle,
        // however large the frame is laid out.
        addView(loadingView, LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
    }
}
