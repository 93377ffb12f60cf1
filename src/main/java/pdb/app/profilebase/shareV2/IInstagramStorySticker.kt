package pdb.app.profilebase.shareV2

import android.os.Parcelable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.PersonalityIGSticker
import unnamed.ProfileListInstagramSticker

/**
 * A sticker that ShareToSheet draws on the Instagram story card and passes through its
 * arguments (so it is Parcelable). The known stickers are ProfileInstagramStickerState,
 * ProfileListStickerState and PersonalityIGStickerState.
 */
interface IInstagramStorySticker : Parcelable

/**
 * Draws the sticker pinned top-centre, 16dp below the top of a full-size box. A sticker of any
 * other type draws nothing.
 */
@Composable
fun IInstagramStorySticker.value() {
    Box(Modifier.fillMaxSize()) {
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .padding(top = 16.dp)
        ) {
            when (val sticker = this@value) {
                is ProfileInstagramStickerState -> ProfileInstagramStickerContent(state = sticker)
                is ProfileListStickerState -> ProfileListInstagramSticker(state = sticker)
                is PersonalityIGStickerState -> PersonalityIGSticker(state = sticker)
            }
        }
    }
}
