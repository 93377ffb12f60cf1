package pdb.app.user.irl.feed

import pdb.app.base.R
import unnamed.GlideHolder

// Loads the given image url into the avatar view, with the default avatar as placeholder
class AvatarLoader(private val fragment: HomeFeedsFragment) : suspend (String) -> Unit {
    override suspend fun invoke(avatar: String) {
        // The default avatar fills the view while the url is still loading.
        GlideHolder.with(fragment).load(avatar).placeholder(R.drawable.ic_default_avatar)
            .into(fragment.binding.avatarView)
    }
}
