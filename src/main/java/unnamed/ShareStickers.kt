package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.request.ImageRequest
import pdb.app.profilebase.shareV2.CoverName
import pdb.app.profilebase.shareV2.PersonalityIGStickerState
import pdb.app.profilebase.shareV2.ProfileListStickerState

/** A row of covers, each with its MBTI under it. */
@Composable
private fun CoverRow(covers: List<CoverName>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        covers.take(4).forEach { cover ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AsyncImage(
                    model = cover.imageModel,
                    contentDescription = cover.mbti,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)),
                    requestBuilder = { crossfade(false) },
                    contentScale = ContentScale.Crop,
                )
                Text(cover.mbti, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight(600))
            }
        }
    }
}

/** The story sticker of a profile list: its name, subtitle and first covers. */
@Composable
fun ProfileListInstagramSticker(state: ProfileListStickerState) {
    Column(Modifier.width(260.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(state.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight(700), maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(state.subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        CoverRow(state.covers)
    }
}

/** The story sticker of a personality: its name and the covers of the profiles that have it. */
@Composable
fun PersonalityIGSticker(state: PersonalityIGStickerState) {
    Column(Modifier.width(260.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(state.name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight(700))
        CoverRow(state.covers)
    }
}
