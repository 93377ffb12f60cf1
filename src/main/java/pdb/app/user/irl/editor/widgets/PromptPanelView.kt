package pdb.app.user.irl.editor.widgets

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR
import unnamed.AppLogger
import com.google.gson.reflect.TypeToken
import unnamed.IrlApi
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.Prompt
import unnamed.PromptItem
import unnamed.ServiceFactory
import unnamed.clipToRoundedOutlineDp
import unnamed.defaultGson
import unnamed.dp
import unnamed.enable
import unnamed.getColorCompat
import unnamed.sp

class PromptPanelView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : LinearLayout(context, attributeSet, style) {

    /**
     * Setting a non-null lifecycle starts a load in that lifecycle's coroutine scope, and each
     * later assignment starts another. The cursor is still null on the first load, so that load
     * reads the cache before calling the network.
     */
    var lifecycle: Lifecycle? = null
        set(value) {
            field = value
            if (value != null) {
                value.coroutineScope.launch {
                    loadPrompts()
                }
            }
        }

    /**
     * Holds the prompts shown in the flex list. Its contents are replaced wholesale by setPrompts
     * after every successful load.
     */
    private val promptAdapter: PromptAdapter = PromptAdapter()

    private val loadStatusView = LoadStatusView(context)
    private val shuffleView = PBDTextView(context)

    /**
     * Invoked before the next page is requested, so a listener runs while the old prompts are
     * still displayed.
     */
    var onShuffleClicked: (() -> Unit)? = null
    var onPromptClicked: ((Prompt) -> Unit)? = null

    init {
        orientation = VERTICAL
        with(shuffleView) {
            setCompoundDrawablesWithIntrinsicBounds(UserR.drawable.ic_shuffle, 0, 0, 0)
            textSize = 14f
            setFontWeight(600)
            text = context.getString(WordingR.string.common_shuffle).uppercase()
            compoundDrawablePadding = 4.dp
            setTextColor(context.getColorCompat(R.color.pbdgreen_04))
            // Tints the shuffle icon with the text's color state list, so the icon follows the
            // text color.
            TextViewCompat.setCompoundDrawableTintList(this, textColors)
            setPadding(0, 24.dp, 24.dp, 16.dp)
        }
        addView(
            shuffleView,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END
            }
        )
        // The panel stays in the NONE state until a lifecycle is assigned and the first load
        // begins.
        loadStatusView.showState(LoadState.NONE)

        val promptList = RecyclerView(context).apply {
            id = UserR.id.rvPrompt
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
            adapter = promptAdapter.apply {
                callback = object : OnItemClickListener {
                    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                        // Forwards the Prompt at the tapped adapter position to the panel's
                        // listener.
                        onPromptClicked?.invoke(promptAdapter.getItem(position))
                    }
                }
            }
        }

        val content = NestedScrollView(context).apply {
            addView(
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(loadStatusView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                    addView(
                        promptList,
                        LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                            marginStart = 24.dp
                            marginEnd = 8.dp
                            bottomMargin = 8.dp
                        }
                    )
                },
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            )
        }
        // room for three rows of prompts
        val height = (16.sp(context) + 12.dp + 16.dp) * 3 + 30.dp
        // The height sums, per row, the 16sp text line, 12dp of vertical padding (6dp above and
        // below, set in PromptViewHolder) and a 16dp bottom margin. It then adds 30dp of extra
        // space on top of the three rows.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, height))
        content.setPadding(content.paddingLeft, content.paddingTop, content.paddingRight, 14.dp)

        shuffleView.setOnClickListener {
            onShuffleClicked?.invoke()
            // Loads the page after the current cursor, so each tap replaces the prompts with the
            // following page.
            lifecycle?.coroutineScope?.launch { loadPrompts() }
        }
        // Retry reuses the unchanged cursor, because the cursor only advances after a successful
        // response.
        loadStatusView.onErrorRetryClick = {
            lifecycle?.coroutineScope?.launch { loadPrompts() }
        }
    }

    fun setPrompts(prompts: List<Prompt>) {
        promptAdapter.submitList(prompts)
    }

    /**
     * Order matters here. The method disables shuffle, optionally shows cached prompts, fetches
     * from the network, caches the first page, then advances the cursor and shows the result.
     */
    private suspend fun loadPrompts() {
        try {
            // Disabling shuffle prevents a second load from starting through the button while this
            // one runs. Both the success path and the catch block turn it back on.
            shuffleView.enable(false)
            loadStatusView.showState(LoadState.LOADING)

            // load cache
            val cacheFilename = "defaultPrompt" + UserContext.currentUserId()
            // A null or empty cursor means the first page. Only then are per-user cached prompts
            // shown, before the network responds.
            if (cursor.isNullOrEmpty()) {
                val cached = withContext(Dispatchers.IO) {
                    // Reads through the LRU cache rather than directly from a file.
                    readCache(true, Cache.Type.RESPONSE, cacheFilename)
                }
                if (cached != null) {
                    setPrompts(cached.map(::PromptItem))
                }
            }

            // load data
            val data = withContext(Dispatchers.IO) {
                ServiceFactory.retrofit()
                    .create(IrlApi::class.java)
                    .getIrlCaptions(cursor)
            }
            // A null result counts as an empty list, which leads to the EMPTY state below.
            val result = data.data.result ?: emptyList()

            // cache
            if (cursor.isNullOrEmpty()) {
                // Only the first page is stored, under the same per-user filename that the cache
                // read uses.
                Cache.storeToCache(result, Cache.Type.RESPONSE, cacheFilename)
            }

            // show
            cursor = data.data.cursor.nextCursor
            // The list is replaced, not appended. The cursor has already moved on to nextCursor
            // for the next shuffle.
            setPrompts(result.map(::PromptItem))
            loadStatusView.showState(if (result.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS)
            shuffleView.enable(true)
        } catch (th: Throwable) {
            // Any failure, such as a network or parsing error, leaves the cursor unchanged and
            // shows ERROR. Cached prompts that were already submitted stay in the adapter.
            AppLogger.logError(throwable = th)
            shuffleView.enable(true)
            loadStatusView.showState(LoadState.ERROR)
        }
    }

    /**
     * Paging position returned by the API. It is null until the first successful load.
     */
    private var cursor: String? = null

    /**
     * areItemsTheSame returns true for every pair, so any change in a position is reported as a
     * content change there when the text differs.
     */
    class PromptAdapter : BaseAsyncAdapter<Prompt>(object : DiffUtil.ItemCallback<Prompt>() {
        override fun areItemsTheSame(oldItem: Prompt, newItem: Prompt) = true

        override fun areContentsTheSame(oldItem: Prompt, newItem: Prompt) = oldItem.content contentEquals newItem.content
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Prompt> {
            return PromptViewHolder(PBDTextView(getContext2()), this)
        }

        // The key is the prompt text, so two identical prompts share a key.
        override fun keyOf(position: Int): String {
            return getItem(position).content
        }

        class PromptViewHolder(
            private val textView: PBDTextView,
            private val adapter: PromptAdapter,
        ) : BaseViewHolder<Prompt>(textView, adapter) {
            init {
                bindClick(textView)
                with(textView) {
                    id = UserR.id.tvPrompt
                    textSize = 16f
                    setTextColor(context.getColorCompat(R.color.gray_03))
                    val padding = 6.dp
                    setBackgroundColor(context.getColorCompat(R.color.bg_03))
                    clipToRoundedOutlineDp(4)
                    setPadding(padding, padding, padding, padding)
                    // Flexbox parameters wrap each prompt chip to its text and leave 16dp gaps to
                    // the right and below.
                    val params = FlexboxLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.marginEnd = 16.dp
                    params.bottomMargin = params.marginEnd
                    layoutParams = params
                }
            }

            override fun bindDataWithPayloads(data: Prompt, position: Int, payloads: List<Any>?) {
                textView.text = data.content
                // Selected and unselected prompts differ only in text color. The background is
                // bg_03 in both cases.
                if (adapter.isSelected(position)) {
                    textView.setTextColor(itemContext.getColorCompat(R.color.gray_01))
                    textView.setBackgroundColor(itemContext.getColorCompat(R.color.bg_03))
                } else {
                    textView.setTextColor(itemContext.getColorCompat(R.color.gray_03))
                    textView.setBackgroundColor(itemContext.getColorCompat(R.color.bg_03))
                }
            }
        }
    }

    /**
     * Returns cached strings from either the LRU cache or a cache-directory file. It returns null
     * when the entry is absent or when reading or parsing throws.
     */
    private fun readCache(withLRU: Boolean, type: Cache.Type, filename: String): List<String>? {
        // Start time for the cost reported in the verbose log.
        val timestamp = SystemClock.uptimeMillis()
        val cache = try {
            if (withLRU) {
                val lruCache = Cache.getLruCache(type)
                lruCache.get(filename)
            } else {
                val cacheDir = Cache.getCacheDir2(type, false)
                val file = File(cacheDir, filename)
                if (!file.exists()) {
                    // A missing file returns null without logging anything.
                    return null
                }
                // Decodes the bytes with the platform default charset.
                file.inputStream().use { String(it.readBytes()) }
            }
        } catch (th: Throwable) {
            AppLogger.error("Cache", th)
            return null
        }
        try {
            // A miss in the LRU cache yields null here.
            if (cache == null) {
                return null
            }
            val gson = defaultGson()
            val listType = object : TypeToken<List<String>>() {}.type
            // Parses a JSON array of strings. For example, ["a","b"] becomes a list of two
            // prompts.
            val obj: List<String>? = gson.fromJson(cache, listType)
            AppLogger.verbose("Cache") {
                "loadFromCache $type [$filename]" +
                    " cost = ${SystemClock.uptimeMillis() - timestamp}, obj = $obj"
            }
            return obj
        } catch (th: Throwable) {
            AppLogger.error("Cache", th)
        }
        // Reached only after a parse failure has been logged.
        return null
    }
}
