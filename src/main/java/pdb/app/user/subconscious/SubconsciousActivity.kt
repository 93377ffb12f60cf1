package pdb.app.user.subconscious

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import pdb.app.common.BaseUserActivity
import unnamed.AppTheme
import unnamed.SubconsciousPage

/**
 * The subconscious screen (route /pdb/subconscious): ask a question or pick a question card, wait for
 * the reading, like or dislike it, and buy question tokens when none are left.
 */
class SubconsciousActivity : BaseUserActivity() {

    companion object {
        fun getViewModel(activity: SubconsciousActivity): SubconsciousViewModel = activity.getViewModel()
    }

    @get:JvmName("viewModelValue")
    private val viewModel by viewModels<SubconsciousViewModel>()

    fun getViewModel(): SubconsciousViewModel = viewModel

    override fun onUserReady(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.loadMainScreen(intent.getStringExtra("id").orEmpty())
        }
        setContent {
            AppTheme {
                ScreenContent(this)()
            }
        }
    }

    @Composable
    fun SubconsciousScreen() {
        val state = viewModel.state.observeAsState().value ?: return
        Box(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(text = "✕", modifier = Modifier.clickable { finish() }.padding(8.dp))
                }
                when (state.page) {
                    SubconsciousPage.Main -> {
                        Text(text = state.feed.title)
                        Text(text = state.feed.subtitle)
                        var question by remember { mutableStateOf("") }
                        OutlinedTextField(
                            value = question,
                            onValueChange = { question = it },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        Button(onClick = { viewModel.askQuestion(question) }) {
                            Text(text = state.feed.tokens.toString())
                        }
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(state.feed.cards) { card ->
                                Text(
                                    text = card.content,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { viewModel.onQuestionCardClick(card) }
                                        .padding(12.dp),
                                )
                            }
                        }
                    }

                    SubconsciousPage.Loading -> {
                        Text(text = state.ask.title)
                        Text(text = state.ask.content)
                        state.ask.hints.forEach { Text(text = it) }
                    }

                    SubconsciousPage.Result -> {
                        Text(text = state.answer.motion)
                        Text(text = state.answer.hint)
                        state.answer.word?.let { Text(text = it) }
                        state.answer.conclusion?.let { Text(text = it) }
                        if (state.answer.expanded) {
                            state.answer.deep?.let { Text(text = it) }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(onClick = { viewModel.likeAnswer(state.answer.id) }) { Text(text = "👍") }
                            Button(onClick = { viewModel.dislikeAnswer(state.answer.id) }) { Text(text = "👎") }
                            Button(onClick = { viewModel.resetFortuneState(); viewModel.setPage(SubconsciousPage.Main) }) {
                                Text(text = "↩")
                            }
                        }
                    }

                    SubconsciousPage.Purchased -> {
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(state.products.products) { item ->
                                Text(
                                    text = "${item.tokens}  ${item.tips}",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { viewModel.selectProduct(item) }
                                        .padding(12.dp),
                                )
                            }
                        }
                        Button(onClick = { viewModel.setPage(SubconsciousPage.Main) }) { Text(text = "↩") }
                    }
                }
            }
            // Missing profile parts are asked for over the page.
            AnimatedVisibility(visible = state.missing != null) {
                SubconsciousContent(state, this@SubconsciousActivity)(this)
            }
        }
    }
}
