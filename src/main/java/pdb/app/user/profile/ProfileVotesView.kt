/*
 * Hosts a Compose `ProfileVotes` panel inside a classic Android view hierarchy. The owner pushes
 * new `ProfileVotesState` values into `votesState` and assigns the three click callbacks.
 * `Content` observes that LiveData, so each posted value recomposes the panel and re-applies the
 * view's own visibility.
 */
package pdb.app.user.profile

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import unnamed.ProfileVotes
import unnamed.ProfileVotesState

class ProfileVotesView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

  @Composable
  override fun Content() {
    // `observeAsState` recomposes on every post; posting null makes `Content` render nothing while
    // leaving visibility as last set.
    val votes = votesState.observeAsState().value
    votes ?: return
    // Visibility of the whole host view follows `canSeeVotes` and is reapplied on every
    // recomposition.
    this.isVisible = votes.canSeeVotes
    ProfileVotes(
      modifier = Modifier.padding(12.dp),

      mbti = votes.selectedLetters,
      mbtiLetterStatus = votes.letterStatus,

      cognitiveFunctions = votes.functions,

      voteBreakdowns = votes.votedList,
      reportedSaid = null,
      voteCount = votes.voteCount,
      enableVote = votes.canUpdate,

      onRequestVote = { onRequestVote?.invoke() },

      onAboutClick = { this.onAboutClick?.invoke() },
      onAllVotesClick = { onAllVotesClick?.invoke() }
    )
  }

  /**
   * Starts with a non-null placeholder, so `Content` composes before any real state is posted.
   */
  val votesState: MutableLiveData<ProfileVotesState> = MutableLiveData(
    ProfileVotesState(
      null,
      null,
      null,
      null,
      0,
      false
    )
  )

  var onRequestVote: (() -> Unit)? = null
  var onAboutClick: (() -> Unit)? = null

  var onAllVotesClick: (() -> Unit)? = null
}
