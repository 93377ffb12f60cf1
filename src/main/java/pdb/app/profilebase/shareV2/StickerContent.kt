/*
 * Composable content that renders an Instagram story sticker by checking its concrete state type.
 * Each of the three recognised types gets the same layout: a full-size box with the sticker pinned
 * to the top centre, 16dp below the top edge, drawn by the composable that matches its type.
 */
package pdb.app.profilebase.shareV2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda as LambdaBase
import unnamed.PersonalityIGSticker
import unnamed.ProfileListInstagramSticker

class StickerContent(private val sticker: IInstagramStorySticker) :
    LambdaBase<Unit>(2), Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // This when is a statement with no else, so a sticker of any other IInstagramStorySticker
        // type renders nothing; in each branch the smart cast passes the typed state.
        when (sticker) {
            is ProfileInstagramStickerState -> {
                Box(Modifier.fillMaxSize()) {
                    // The inner box wraps the sticker, so the alignment centres it horizontally
                    // inside the full-size outer box.
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 16.dp)
                    ) {
                        ProfileInstagramStickerContent(state = sticker)
                    }
                }
            }

            is ProfileListStickerState -> {
                Box(Modifier.fillMaxSize()) {
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 16.dp)
                    ) {
                        ProfileListInstagramSticker(sticker = sticker)
                    }
                }
            }

            is PersonalityIGStickerState -> {
                Box(Modifier.fillMaxSize()) {
                    Box(
                        Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 16.dp)
                    ) {
                        PersonalityIGSticker(sticker = sticker)
                    }
                }
            }
        }
    }
}
