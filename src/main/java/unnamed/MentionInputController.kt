/*
 * Links an EditText to a horizontal RecyclerView of user suggestions for @-mentions. Tapping the
 * mention entrance enables a text watcher and inserts "@". The watcher's keywords go through a
 * debounced search whose first page fills loadedUsers, and the adapter's load-more flow appends
 * later pages using nextCursor, which both paths share and reset. Choosing a user replaces the
 * typed mention with a MentionSpan. Removing such a span deletes what is left of its text.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.span.MentionSpan
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import pdb.app.profilebase.mention.MentionAdapter
import pdb.app.repo.user.User

class MentionInputController(
    private val lifecycleOwner: LifecycleOwner,
    private val editText: EditText,
    private val mentionList: RecyclerView,
    private val mentionEntrance: MentionEntrance
) {

    private val context = editText.context
    var visibilityListener: ((Boolean) -> Unit)? = null
    private val mentionAdapter = MentionAdapter()
    private val searchRepository = UserSearchRepository()
    /**
     * One replayed slot that drops the oldest request means tryEmit never fails and collectors see
     * only the newest request.
     */
    private val searchRequests = MutableSharedFlow<Request>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var keyword: String? = null
    private val loadedUsers = mutableListOf<User>()
    /**
     * Null until a search returns a page; set back to null by each new request, which also stops
     * load-more for the old keyword.
     */
    private var nextCursor: String? = null

    init {
        mentionList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mentionList.adapter = mentionAdapter.withLoadMore(
            lifecycleOwner.lifecycle,
            showEmpty = false,
            showError = false,
            showLoading = false,
            showNoMore = false,
            loadMoreLoad = {
                // loads the next page while a cursor is known and the list is shown
                flow {
                    // Without a cursor (no first page yet, or the last page reached) or with the
                    // list hidden, nothing is loaded.
                    if (nextCursor.isNullOrEmpty() || mentionList.visibility != View.VISIBLE) {
                        emit(PagingState(loadState = LoadState.NONE))
                        return@flow
                    }
                    val user = searchRepository.search(keyword ?: "", nextCursor)
                    // A new request clears nextCursor while this page is in flight, so the page is
                    // dropped instead of being mixed into the new keyword's results.
                    if (nextCursor.isNullOrEmpty()) {
                        emit(PagingState(loadState = LoadState.NONE))
                        return@flow
                    }
                    nextCursor = user.data.cursor.nextCursor
                    val result = user.data.result ?: emptyList()
                    loadedUsers.addAll(result)
                    emit(
                        PagingState(
                            items = result,
                            loadState = user.data.cursor.noMoreElseSuccess()
                        )
                    )
                    // The adapter gets a copy because loadedUsers keeps growing with later pages.
                    withContext(Dispatchers.Main) {
                        mentionAdapter.submitList(loadedUsers.toList())
                    }
                }
            }
        )

        editText.movementMethod = LinkTouchMethod.getInstance()

        lifecycleOwner.lifecycleScope.launch {
            searchRequests
                .distinctUntilChanged()
                .onEach {
                    // Runs before debounce, so an empty keyword clears the suggestions at once and
                    // a new keyword always starts from the first page.
                    nextCursor = null
                    if (it.keyword.isEmpty()) {
                        mentionAdapter.submitList(emptyList())
                    }
                }
                .debounce(300L)
                .flatMapLatest { request ->
                    flow {
                        emit(searchRepository.search(request.keyword, nextCursor))
                    }
                }
                .logErrors()
                .filter { mentionList.visibility == View.VISIBLE }
                .filterNotNull()
                .collectLatest {
                    nextCursor = it.data.cursor.nextCursor
                    // A first page replaces everything loaded before it, unlike load-more, which
                    // appends.
                    loadedUsers.clear()
                    loadedUsers.addAll(it.data.result ?: emptyList())
                    mentionAdapter.submitList(loadedUsers.toList())
                    mentionAdapter.requestLoad(true)
                }
        }

        val watcher = MentionTextWatcher(
            editText,
            {
                mentionList.visibility = if (it) View.VISIBLE else View.GONE
                visibilityListener?.invoke(it)
                if (!it) {
                    mentionAdapter.submitList(emptyList())
                }
            },
            {
                mentionList.visibility == View.VISIBLE
            },
            {
                // The timestamp token makes two requests with the same keyword unequal, so
                // distinctUntilChanged still lets a retyped keyword search again.
                searchRequests.tryEmit(Request(it, System.currentTimeMillis()))
            }
        )
        // Keywords are only reported after the mention entrance turns the watcher on.
        watcher.setEnabled(false)
        editText.addTextChangedListener(watcher)

        mentionEntrance.setOnMention {
            watcher.setEnabled(it)
            if (it) {
                mentionList.visibility = View.VISIBLE
                visibilityListener?.invoke(true)
                editText.requestFocus()
                runCatching {
                    // selectionStart is -1 without a cursor, which the coercion turns into an
                    // insert at position 0.
                    val insertAt = editText.selectionStart.coerceAtLeast(0)
                    editText.text.insert(insertAt, "@")
                    editText.setSelection(insertAt + 1)
                }
                // This request's token is 0, so it equals an earlier Request("").
                // distinctUntilChanged drops it when no other request came in between.
                searchRequests.tryEmit(Request(""))
            }
        }

        mentionAdapter.callback = (object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseAdapter<*>,
                view: View,
                position: Int
            ) {
                val user = mentionAdapter.getItem(position)
                val text = editText.text as SpannableStringBuilder
                val selectEnd = editText.selectionStart
                // The mention runs from its start before the cursor to the cursor. For example,
                // "hi @jo" with the cursor at 6 and the start at 3 has "@jo" replaced by the span
                // text.
                val selectStart = editText.findMentionStart()
                val color = context.getColorCompat(R.color.sematic_link)
                // Nothing is replaced when no start is found or it is not before the cursor, but
                // the list is still hidden.
                if (selectStart != -1 && selectStart < selectEnd) {
                    text.replace(
                        selectStart, selectEnd, MentionSpan(
                            "@[${user.name()}]",
                            "",
                            color,
                            user.id,
                            with(this@MentionInputController.editText) {
                                typeface.withWeight(500, typeface.isItalic)
                            }
                        ).spacedText
                    )
                }
                mentionList.visibility = View.GONE
                visibilityListener?.invoke(false)
            }
        })

        // The watcher is attached through the editable factory, so it covers every Editable the
        // EditText creates, and the filter limits it to MentionSpan.
        editText.setEditableFactory(SpannableEditFactory(SpanChangeWatcher(object : SpanRemovedListener {
            override fun onSpanRemoved(span: Any) {
                if (span is MentionSpan) {
                    try {
                        span.updateOffsets(editText.editableText)
                        // The delete removes length minus one characters from charStart. For
                        // example, charStart 3 and length 6 delete the range 3 until 8.
                        if (span.getByteLength() > 0) {
                            // drop the remaining text of a mention that is no longer intact
                            editText.editableText.delete(
                                span.charStart, span.charStart + span.getByteLength() - 1
                            )
                            mentionAdapter.submitList(emptyList())
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }, { it is MentionSpan })))
    }

    /**
     * Equality covers both fields, so the token decides whether equal keywords count as
     * duplicates.
     */
    data class Request(val keyword: String, val token: Long = 0L)
}
