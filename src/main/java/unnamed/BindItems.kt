package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible

/**
 * Shows [items] in this group's children, in order: existing children are reused, missing ones are
 * made by [viewFactory] (which adds them to the group), children past the items are hidden.
 */
fun <T> ViewGroup.bindItems(items: List<T>, viewFactory: (ViewGroup) -> View, bind: (View, T) -> Unit) {
    items.forEachIndexed { index, item ->
        val view = if (index < childCount) getChildAt(index) else viewFactory(this)
        view.isVisible = true
        bind(view, item)
    }
    for (index in items.size until childCount) getChildAt(index).isVisible = false
}

@JvmName("bindItemsIn")
fun <T> bindItems(group: ViewGroup, items: List<T>, viewFactory: (ViewGroup) -> View, bind: (View, T) -> Unit) =
    group.bindItems(items, viewFactory, bind)
