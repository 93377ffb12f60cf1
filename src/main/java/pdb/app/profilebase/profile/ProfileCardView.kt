package pdb.app.profilebase.profile

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData

import unnamed.ProfileCard
import unnamed.ProfileCardState

class ProfileCardView @JvmOverloads constructor(
  context: Context,
  attr: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractComposeView(context, attr, defStyleAttr) {

  /**
   * Drawing is skipped while this is null.
   */
  val stateLiveData = MutableLiveData<ProfileCardState?>(null)

  var onClick: (() -> Unit)? = null
  var onRevealClick: (() -> Unit)? = null

  @Composable
  override fun Content() {
    // Recomposes whenever the LiveData changes.
    val state = stateLiveData.observeAsState().value

    if (state != null) {
      // the parameter after isHidden keeps its default value
      ProfileCard(
        state.title,
        state.subtitle,
        state.avatarUrl,
        state.primaryType,
        state.secondaryType,
        state.tertiaryType,
        state.voteCount,
        state.commentCount,
        state.typeLabel,
        state.description,
        state.isHidden,
        highlight = state.highlight,
        caption = state.caption,
        coverUrl = state.coverUrl,
        footerText = state.footerText,
        onClick = {
          onClick?.invoke()
        },
        onRevealClick = {
          (onRevealClick ?: onClick)?.invoke()
        }
      )
    }
  }
}
