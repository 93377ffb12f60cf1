/*
 * Lays out a centered 12sp message text in a vertical LinearLayout, with an optional pill-shaped
 * action button below it. The button is built lazily on the first non-null action and reused
 * afterwards: later calls only relabel it and toggle its visibility. applyAction reports whether
 * the button was created during that call, so the caller can wire its click once rather than on
 * every bind.
 */
package pdb.app.chat.message.holder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.R as ChatR
import unnamed.MessageComponents
import unnamed.clipToCircle
import unnamed.dpToPx
import unnamed.getColorCompat

/**
 * 通用文本提示视图组件（主文字 + 可选操作按钮）。
 *
 * 用于各类系统消息的统一展示容器：
 * - 上方：主文字提示（可变色，灰色/绿色）
 * - 下方：可点击的操作按钮（可选）
 *
 * @property textView 主文字 [PBDTextView]
 * @property actionView 操作按钮 [PBDTextView]（按需创建）
 * @property action 当前操作模型
 */
class SimpleContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /** 主文字视图 */
    val textView = PBDTextView(context)
    private var action: MessageComponents.ActionModel? = null
    /**
     * Null until the first non-null action; after that the button stays attached and is only shown
     * or hidden.
     */
    private var actionView: PBDTextView? = null

    init {
        orientation = VERTICAL
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER

        addView(textView, LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // Left and right padding are both 48dp; top and bottom keep the text view's existing
        // padding.
        val paddingV = 48.dpToPx(context)
        val paddingH = 48.dpToPx()
        textView.setPadding(paddingV, textView.paddingTop, paddingH, textView.paddingBottom)
    }

    private fun setAction(actionModel: MessageComponents.ActionModel?) {
        action = actionModel
        if (actionModel != null) {
            var view = actionView
            if (view == null) {
                view = PBDTextView(context).apply {
                    // The field is assigned inside apply, before addView, so any later call finds
                    // the button already there and reuses it.
                    actionView = this
                    setBackgroundResource(R.color.content_bg)
                    clipToCircle()
                    id = ChatR.id.tvMsgAction
                    textSize = 12f
                    setPadding(
                        10.dpToPx(), 5.5.dpToPx(),
                        10.dpToPx(), 5.5.dpToPx()
                    )
                    setTextColor(context.getColorCompat(R.color.pbdgreen_04))
                    // This adds the button to the layout below the text, centered, with an 8dp gap
                    // above it.
                    addView(
                        this,
                        LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            topMargin = 8.dpToPx()
                            gravity = Gravity.CENTER
                        }
                    )
                }
            }
            view.text = actionModel.label
            view.isVisible = true
        } else {
            // A null action hides an existing button rather than removing it, so a later action
            // can show it again.
            actionView?.isVisible = false
        }
    }

    /**
     * 应用一个可选的操作按钮。仅当本次新建了操作按钮时返回该按钮，否则返回 `null`。
     */
    fun applyAction(action: MessageComponents.ActionModel?): PBDTextView? {
        // This is read before setAction, which may create the button. For example, the first
        // non-null action returns the new view; a second non-null action returns null because the
        // button already existed; a null action always returns null.
        val needsListener = actionView == null
        setAction(action)
        return if (action != null && needsListener) {
            actionView
        } else {
            null
        }
    }
}
