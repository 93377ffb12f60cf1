/*
 * Declares an AppCompatImageView subclass with no added members, whose overloaded constructors
 * default the style argument to -1.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class ChatAvatarView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : AppCompatImageView(context, attributeSet, style)
