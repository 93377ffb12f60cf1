/*
 * Makes a header view follow a sibling whose behavior is NestedContentBarScrollBehavior.
 * layoutDependsOn finds that sibling once and caches its id. Each later change in the sibling's
 * translationY is then mirrored onto the child, scaled by translateFactor, and fades the child's
 * alpha. XML attributes set which effects apply. The enabled and expanded flags can block updates
 * at run time.
 */
package pdb.app.base.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class NestedAppTopBarScrollBehavior(
    context: Context, attrs: AttributeSet?
) : CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * When false, any positive dependency translation (content pulled down) skips the whole
     * update, so the header keeps its last position and alpha.
     */
    var expanded = false
    var alphaEnabled = true
    var translateEnabled = true
    /**
     * When true, the header follows only collapsing (translation ≤ 0) and ignores pull-down
     * translation.
     */
    var pullTranslate = false
    var enabled = true
    /**
     * Example: a dependency at -200px moves the header to -50px.
     */
    var translateFactor = 0.25f

    init {
        attrs?.apply {
            // Only the three names below are matched; other attributes are skipped, and absent
            // ones keep the defaults above.
            for (i in 0 until attributeCount) {
                when (getAttributeName(i)) {
                    "coordinator_header_alpha" -> {
                        alphaEnabled = getAttributeBooleanValue(i, true)
                    }

                    "coordinator_header_translate" -> {
                        translateEnabled = getAttributeBooleanValue(i, true)
                    }

                    "coordinator_header_translate_pull" -> {
                        pullTranslate = getAttributeBooleanValue(i, false)
                    }
                }
            }
        }
    }

    /**
     * Id of the dependency sibling; stays null until found and is never reset after that.
     */
    private var dependentId: Int? = null

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Depend on the sibling driven by NestedContentBarScrollBehavior
        if (dependentId == null) {
            val children = parent.childCount
            for (index in 0 until children) {
                val sibling = parent.getChildAt(index)
                val p = sibling.layoutParams
                if (p is CoordinatorLayout.LayoutParams) {
                    val sb = p.behavior
                    if (sb is NestedContentBarScrollBehavior) {
                        // The sibling is recorded only when it is the view currently being asked
                        // about, so the id is cached on the call that passes that sibling.
                        val pull = dependency.id == sibling.id
                        if (pull) {
                            dependentId = sibling.id
                            break
                        }
                    }
                }
            }
        }
        // Before a match is cached this returns false; afterwards it is a plain id comparison.
        return dependentId == dependency.id
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout, child: View, dependency: View
    ): Boolean {
        if (!enabled) return true
        if (!expanded) {
            if (dependency.translationY > 0) {
                return true
            }
        }

        if (translateEnabled) {
            if (!pullTranslate || dependency.translationY <= 0) {
                child.translationY = dependency.translationY * translateFactor
            }
        }
        if (alphaEnabled) {
            // Example: dependency at -60 with a child 120 high gives alpha 0.5, and at -120 gives
            // 0; positive translations give values above 1 here.
            child.alpha = 1 + (dependency.translationY.div(child.height))
        }

        // Returns true even on the early exits above.
        return true
    }
}
