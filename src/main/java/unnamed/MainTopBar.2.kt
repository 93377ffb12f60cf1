package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.repo.subconscious.QuestionCard

// Subconscious main screen layout and a few small accessors for Compose state holders.

fun setFloatState(state: MutableFloatState, value: Float) {
    // Writing the value makes Compose recompose whatever reads this state.
    state.floatValue = value
}

fun getIntState(state: MutableIntState): Int = state.intValue

fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun getFloatState(state: MutableFloatState): Float = state.floatValue

@Composable
fun SubconsciousMainScreen(
    modifier: Modifier,
    title: String,
    subtitle: String,
    remainTimes: Int,
    syncState: LoadState2,
    cardState: LoadState2,
    storeInput: String? = null,
    questionsCards: List<QuestionCard>,
    onRequestFinish: () -> Unit,
    enableQuestionAnim: Boolean,
    onRequestAskQuestion: (String) -> Unit,
    onRequestShuffleQuestion: () -> Unit,
    onQuestionClick: (QuestionCard) -> Unit,
    onRequestSyncTokens: () -> Unit,
    onRequestClearStoreInput: () -> Unit
) = Box(
    modifier = modifier,
    contentAlignment = Alignment.TopStart
) {
    // Keeps the top bar and input clear of the status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MainTopBar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            remainTimes,
            syncState,
            onRequestFinish,
            onRequestSyncTokens,
        )
        // The weight makes this column fill the space between the top bar and the input, which
        // keeps inputAnim pinned to the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Takes the height left inside the middle column. The scrolling column is centred in
            // it, so short content sits mid-screen and taller content scrolls.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .verticalScroll(rememberScrollState(0)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier
                            .padding(horizontal = 24.dp)
                            .align(Alignment.CenterHorizontally),
                        text = title,
                        style = TextStyle(
                            color = ThemeLocals2.colors.current.primaryTextColor,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center
                        )
                    )

                    Box(
                        Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The Box scope is passed so CardsAnim can align its children inside this
                        // Box.
                        CardsAnim(
                            this,
                            questionsCards,
                            onQuestionClick
                        )

                        // Drawn after CardsAnim so the Box stacks the loading spinner above the
                        // cards, centred over them; it is only shown while cardState is LOADING.
                        if (cardState == LoadState2.LOADING) {
                            CpLoadingView(
                                Modifier.align(Alignment.Center),
                                ThemeLocals2.colors.current.primaryTextColor
                            )
                        }
                    }
                }
            }
        }
        // Given the outer Column scope so it can lay itself out as the last child, below the
        // weighted area.
        inputAnim(
            this,
            storeInput,
            onRequestShuffleQuestion,
            onRequestAskQuestion,
            onRequestClearStoreInput
        )
    }
}
