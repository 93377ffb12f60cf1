/*
 * Loads each avatar URL it receives into the tab's avatar view with Glide, showing the default
 * avatar placeholder while it loads.
 */
package pdb.app.community

import pdb.app.base.R
import com.bumptech.glide.Glide

class AvatarLoader(private val tab: HomeCommunityTab) : suspend (String?) -> Unit {
    override suspend fun invoke(value: String?) {
        Glide.with(tab)
            .load(value)
            .placeholder(R.drawable.ic_default_avatar)
            .into(HomeCommunityTab.bindingOfMy(tab).ivAvatar)
    }
}
