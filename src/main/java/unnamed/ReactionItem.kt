package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileUserReaction

@Composable
fun ReactionItem(
    reaction: ProfileUserReaction,
    profile: BasicProfile?,
    onPopupOffset: (Pair<Offset, ProfileUserReaction>) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // An 8dp strip in the window background colour separates consecutive reactions.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(8.dp)
                .background(colorResource(id = R.color.window_bg))
        )
        val modifier = Modifier.padding(16.dp)
        val url = reaction.profileReaction.image.picURL
        val rate = reaction.comment
        val date = reaction.createDate
        // The cover tries the given profile first, then the reaction's profile cover, then the app
        // logo drawable.
        val cover = profile?.cover ?: reaction.profile?.coverUrl() ?: R.drawable.img_logo
        // The title tries the given profile, then the profile's translation if enabled, then its
        // raw name, and is empty if all are null.
        val title =
            profile?.title
                ?: reaction.profile?.let { profile -> profile.i18n?.getTranslationIfEnabled() }
                ?: reaction.profile?.name
                ?: ""
        val subtitle = profile?.subtitle
            ?: reaction.profile?.subcatI18n?.getTranslationIfEnabled()
            ?: reaction.profile?.subcategory
            ?: ""
        // The id is an empty string when neither the given profile nor the profile supplies one.
        val id = profile?.id ?: reaction.profile?.id ?: ""
        // The popup offset is stored with this reaction so later menu actions know which entry
        // they target.
        ReactionCommentHistory(
            modifier,
            url,
            rate,
            date,
            cover,
            title,
            subtitle,
            id,
        ) { offset -> onPopupOffset(offset to reaction) }
    }
}
