package unnamed

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pdb.app.repo.user.UserItem
import java.lang.ref.WeakReference
import java.util.WeakHashMap

private val pendingBadges = WeakHashMap<TextView, WeakReference<CustomTarget<Drawable>>>()

/**
 * Shows the first role badge of [author] (for example the moderator or pro badge) as the leading
 * icon of this text, sized to the text; a null author, or one without badges, clears it.
 * [requestManager] is the placeholder request of the list, when it has one.
 */
fun TextView.bindUserPronoun(author: UserItem?, requestManager: Any? = null) {
    val model = author?.roleBadges()?.firstOrNull()?.imgModel
    pendingBadges.remove(this)?.get()?.let { Glide.with(this).clear(it) }
    if (model == null) {
        setCompoundDrawablesRelative(null, null, null, null)
        return
    }
    val size = textSize.toInt().coerceAtLeast(1)
    pendingBadges[this] = WeakReference(Glide.with(this).load(model).into(object : CustomTarget<Drawable>(size, size) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            resource.setBounds(0, 0, size, size)
            setCompoundDrawablesRelative(resource, null, null, null)
            compoundDrawablePadding = size / 4
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            setCompoundDrawablesRelative(null, null, null, null)
        }
    }))
}

/**
 * Binds an author's badge to a text; see [bindUserPronoun].
 */
object PronounBinder {
    fun bind(textView: TextView, author: UserItem? = null, requestManager: Any? = null) =
        textView.bindUserPronoun(author, requestManager)
}
