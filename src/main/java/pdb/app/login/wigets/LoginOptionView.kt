/*
 * Inflates an icon-and-label login option into itself and styles it from XML attributes. When
 * attributes are given, the icon, the text and the fill and border colors are read from them, and
 * a MaterialShapeDrawable with 29dp corners and a 1dp stroke becomes the background. Without
 * attributes, it only clips its outline to a 29dp radius.
 */
package pdb.app.login.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.shape.MaterialShapeDrawable

import pdb.app.login.R

import unnamed.clipToRoundedOutline
import unnamed.toDp

class LoginOptionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = -1,
) : FrameLayout(context, attributeSet, defStyleAttr) {
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_login_option, this, true)

        val iconView = findViewById<ImageView>(R.id.iv_login_option_icon)
        val nameView = findViewById<TextView>(R.id.tv_login_option_name)

        // A view built in code has no attribute set, so it gets no background drawable and only
        // its corners are rounded.
        if (attributeSet != null) {
            // 获取ta的属性集合
            val typedArray = context.obtainStyledAttributes(
                attributeSet, R.styleable.LoginOptionView
            )
            iconView.setImageDrawable(
                typedArray.getDrawable(R.styleable.LoginOptionView_option_icon)
            )
            nameView.text = typedArray.getText(R.styleable.LoginOptionView_option_name)
            val shapeDrawable = MaterialShapeDrawable().apply {
                // A missing color attribute falls back to 0, which is fully transparent, so the
                // fill or the border is not visible.
                fillColor = ColorStateList.valueOf(
                    typedArray.getColor(R.styleable.LoginOptionView_option_bg_color, 0)
                )
                strokeColor = ColorStateList.valueOf(
                    typedArray.getColor(R.styleable.LoginOptionView_option_border_color, 0)
                )
                strokeWidth = 1.toDp(context).toFloat()
                setCornerSize(29.toDp(context).toFloat())
            }
            background = shapeDrawable
            // Recycled only after every attribute has been read, because the TypedArray must not
            // be used afterwards.
            typedArray.recycle()
        } else {
            this.clipToRoundedOutline(29.toDp(context).toFloat())
        }
    }
}
