/*
 * Loads the given avatar URL into the fragment's avatar view with Glide.
 */
package pdb.app.search.discover

import com.bumptech.glide.Glide
import pdb.app.base.R

class AvatarLoader(private val fragment: HomeDiscoverFragment) {

    suspend operator fun invoke(avatarUrl: String) {
        // The default avatar drawable shows while the image loads.
        Glide.with(fragment).load(avatarUrl).placeholder(R.drawable.ic_default_avatar).into(fragment.bindingOf().avatar)
    }
}
