package unnamed

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import pdb.app.repo.irl.Story

/** A card of a profile's stories grid: a story photo, the add-a-story card or the premium card. */
sealed interface ProfileCardItem

/**
 * A story card: the story ([photo], also read as [story]) with the image to show, whether it is
 * blurred for the viewer, whether the label shows and whether the story has music.
 */
data class ImageProfileItem(
    val id: String,
    val photo: Story,
    val imageUrl: String?,
    val isBlurred: Boolean = false,
    val showLabel: Boolean = false,
    val hasMusic: Boolean = false,
) : ProfileCardItem {
    val story: Story get() = photo
}

/** The card that adds a story. */
data class AddProfileItem(
    val title: String,
    val showAdd: Boolean = true,
    val showBadge: Boolean = false,
    val showLabel: Boolean = false,
    @ColorInt val backgroundColor: Int? = null,
    @DrawableRes val iconRes: Int? = null,
) : ProfileCardItem

/** The card offering premium. */
data class PremiumProfileItem(val title: String) : ProfileCardItem
