/*
 * A FrameLayout with no added behaviour, exposing the standard three view constructors so it can
 * be inflated from layout XML.
 */
package pdb.app.user.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
class CoordinatorLayoutBmp @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style)
