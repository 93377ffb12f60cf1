/*
 * Applies a profile's color pair to the screen. It stores the first color in the shared profile
 * state, derives a muted tone from it for the tab indicator and the tab background, and sets the
 * root background to a drawable built from the pair.
 */
package pdb.app.user.profile

import android.graphics.Color
import android.graphics.drawable.Drawable
import pdb.app.profilebase.ProfileShareState
import unnamed.ColorLoadingTarget

class ProfileColorApplier(
    private val fragment: ProfileDetailFragment
) : (Pair<Int, Int>, ColorLoadingTarget) -> Unit {

    override fun invoke(colors: Pair<Int, Int>, colorCreator: ColorLoadingTarget) {
        val profileShareState = fragment.getViewModel(ProfileShareState::class.java, true) as ProfileShareState
        profileShareState.selectedIndex = colors.first
        // Muted variant of the primary color for the tab indicator and its background
        val hsv = FloatArray(3)
        Color.colorToHSV(colors.first, hsv)
        // Only the hue survives: a fully saturated blue keeps its hue but takes saturation 0.24
        // and brightness 0.68.
        hsv[1] = 0.24f
        hsv[2] = 0.68f
        val mutedColor = Color.HSVToColor(hsv)
        val binding = fragment.binding
        binding.peekTab.setIndicatorColor(mutedColor)
        binding.tabBackground.setBackgroundColor(mutedColor)
        val drawable: Drawable = colorCreator.createColorDrawable(colors)
        binding.root.background = drawable
    }
}
