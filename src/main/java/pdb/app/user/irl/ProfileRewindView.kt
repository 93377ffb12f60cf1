package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR
import unnamed.RemoteImage
import unnamed.RewindState
import unnamed.StoryGroup
import unnamed.toImageModel

/**
 * The rewind sheet's content: the profiles passed so far, newest first. A tap on a profile goes to
 * [onProfileClick], its like button to [onProfileLikeClick]; users who are not pro also get the
 * unlock button ([onUnlockClick]).
 */
class ProfileRewindView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : FrameLayout(context, attributeSet) {

    var onUnlockClick: (() -> Unit)? = null
    var onProfileLikeClick: ((StoryGroup) -> Unit)? = null
    var onProfileClick: ((StoryGroup) -> Unit)? = null

    private var rewindState by mutableStateOf(RewindState(emptyList()))

    var state: RewindState
        get() = rewindState
        set(value) {
            rewindState = value
        }

    init {
        addView(ComposeView(context).apply {
            setContent {
                val current = rewindState
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(
                        text = stringResource(WordingR.string.player_travel_back),
                        color = colorResource(BaseR.color.gray_01),
                        fontSize = 18.sp,
                    )
                    if (!current.isPro) {
                        Text(
                            text = stringResource(WordingR.string.irl_rewind_unlock_all),
                            color = colorResource(BaseR.color.gray_01),
                            modifier = Modifier
                                .padding(vertical = 12.dp)
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(24.dp))
                                .background(colorResource(BaseR.color.premium_main))
                                .clickable { onUnlockClick?.invoke() }
                                .padding(12.dp),
                        )
                    }
                    LazyColumn {
                        items(current.profiles.asReversed(), key = { it.id }) { profile ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { onProfileClick?.invoke(profile) }
                                    .padding(vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                RemoteImage(
                                    model = profile.stories.firstOrNull()?.toImageModel(),
                                    contentDescription = profile.user.username,
                                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)),
                                    contentScale = ContentScale.Crop,
                                )
                                Text(
                                    text = profile.user.username,
                                    color = colorResource(BaseR.color.gray_01),
                                    modifier = Modifier.weight(1f),
                                )
                                if (profile.stories.isNotEmpty()) {
                                    Text(
                                        text = stringResource(WordingR.string.common_like),
                                        color = colorResource(BaseR.color.gray_02),
                                        modifier = Modifier
                                            .clickable { onProfileLikeClick?.invoke(profile) }
                                            .padding(8.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
