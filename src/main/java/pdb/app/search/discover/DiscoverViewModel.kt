/*
 * Backs the discover screen by keeping one DiscoverUIState in LiveData and replacing it with a
 * copy whenever a result arrives. Construction starts three jobs. One watches the event bus for
 * ReloadEvent, one mirrors the user's mbti into the state, and loadInitial fetches the background
 * image, the search tabs and the greeting. refresh pages section cards in with a server cursor and
 * appends them to the list, while reset clears the cursor and cards and starts again.
 * resumeIfNeeded reloads only the greeting and tabs, and only after a ReloadEvent has been seen.
 */
package pdb.app.search.discover

import android.icu.util.Calendar
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import pdb.app.common.UserViewModel
import pdb.app.repo.typology.TypologyRepository
import pdb.app.repo.user.UserInfo
import unnamed.ApiProvider
import kotlinx.coroutines.Dispatchers
import unnamed.DiscoverUIState
import unnamed.EventBusPoster
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.Job
import unnamed.LoadState
import unnamed.Logger
import unnamed.MmkvProvider
import unnamed.ReloadEvent
import unnamed.RepositoryExecutor
import unnamed.SectionCardData
import unnamed.SummaryApi
import unnamed.asColdFlow
import unnamed.checkError
import unnamed.firstWithFlow
import unnamed.localized
import unnamed.hasError
import unnamed.reportError
import kotlinx.coroutines.withContext

private const val TAG = "DiscoverViewModel"

class DiscoverViewModel : UserViewModel() {

    /**
     * Starts non-null, so the `?.copy` updates below take effect.
     */
    private val state = MutableLiveData(DiscoverUIState())
    val stateLive: LiveData<DiscoverUIState> = state

    private val refreshing = MutableLiveData(false)
    val refreshingLive: LiveData<Boolean> = refreshing

    /**
     * A null cursor requests the first page; noMore stops further refresh calls once the server
     * reports the end.
     */
    private var nextCursor: String? = null
    private var noMore = false

    /**
     * needsReload is set by the event watcher and consumed by resumeIfNeeded; loadJob lets refresh
     * drop calls while a page is still loading.
     */
    private var needsReload = false
    private var loadJob: Job? = null

    init {
        launch {
            EventBusPoster.watch { event ->
                if (event is ReloadEvent) {
                    // Only marks that a reload is due; the reload itself waits for resumeIfNeeded.
                    needsReload = true
                }
            }
        }
        launch {
            // Keep the MBTI in the UI state in step with the current user's info
            MbtiFlow(userContext.ensureUserInfo().filterNotNull().asColdFlow()).asColdFlow().firstWithFlow { mbti ->
                state.value = state.value?.copy(mbti = mbti)
            }
        }
        loadInitial()
    }

    /**
     * Turns each UserInfo into its mbti() value by wrapping the downstream collector, acting as a
     * map over the source flow.
     */
    private class MbtiFlow(private val source: Flow<UserInfo>) : Flow<String?> {

        override suspend fun collect(collector: FlowCollector<String?>) {
            source.collect(MbtiEmitter(collector))
        }

        private class MbtiEmitter(private val collector: FlowCollector<String?>) : FlowCollector<UserInfo> {

            override suspend fun emit(value: UserInfo) {
                collector.emit(value.mbti())
            }
        }
    }

    fun refresh(initial: Boolean = true) {
        // Skips when a load is running or the last page was reached, and skips automatic calls
        // (initial = true) after a failure, so an ERROR state is not retried until reset calls
        // refresh(false).
        if (loadJob?.isActive == true ||
            noMore ||
            initial && state.value?.loadState == LoadState.ERROR) {
            return
        }

        loadJob = launch {
            state.value = state.value?.copy(loadState = LoadState.LOADING)
            val result = runCatching {
                val api = withContext(Dispatchers.IO) { ApiProvider.retrofit().create(SummaryApi::class.java) }
                val response = api.getDiscoverSubcategory(nextCursor)
                response.error.checkError()
                val data = response.data
                // The cursor is saved before the cards are appended, so the next call asks for the
                // page after this one.
                noMore = data.cursor.isNoMore
                nextCursor = data.cursor.nextCursor
                // A null result becomes an empty list, so the state still turns SUCCESS with the
                // cards unchanged; the title falls back to the subcategory name when there is no
                // localized text.
                val newCards = data.result?.map {
                    SectionCardData(it.subTitle, it.subcategory.i18()?.localized() ?: it.subcategory.name, it.profiles, it.subcategory.id, it.subcategory.catIcon?.picURL)
                } ?: emptyList()
                // Re-reads the state after the network suspension so that fields changed
                // meanwhile, such as mbti, are not overwritten.
                val current = state.value
                state.value = current?.copy(
                    sectionCards = current.sectionCards + newCards,
                    loadState = LoadState.SUCCESS
                )
            }
            if (result.isFailure) {
                // Cleared on both outcomes to end the pull-to-refresh that reset started.
                refreshing.value = false
                state.value = state.value?.copy(loadState = LoadState.ERROR)
                result.exceptionOrNull()?.reportError()
            }
            if (result.isSuccess) {
                refreshing.value = false
            }
        }
    }


    fun loadInitial() {
        launch {
            try {
                val mmkv = MmkvProvider.instance()
                val current = state.value
                // Shows the cached background at once; the server value replaces it below.
                state.value = current?.copy(
                    bgImageModel = mmkv.decodeString("homeBlurBgUrl") ?: "https://static.cdn.example/app_static/bg-v3.png"
                )
                val api = withContext(Dispatchers.IO) { ApiProvider.retrofit().create(SummaryApi::class.java) }
                val headingCounts = api.getHeadingCounts()
                // On an error response, the cached image stays and the stored value is not
                // touched; thrown exceptions are only logged.
                if (headingCounts.error.hasError()) {
                    return@launch
                }
                val background = headingCounts.data.backgroundImage
                mmkv.encode("homeBlurBgUrl", background?.picURL ?: "")

                val current2 = state.value
                state.value = current2?.copy(
                    bgImageModel = background?.picURL ?: "https://static.cdn.example/app_static/bg-v3.png"
                )
            } catch (e: Throwable) {
                Logger.error(TAG, e)
            }
        }

        // Called outside the launch, so the greeting and tabs load whatever the background request
        // does.
        loadGreeting()
    }

    fun loadGreeting() {
        launch {
            val api = withContext(Dispatchers.IO) { ApiProvider.retrofit().create(SummaryApi::class.java) }
            TypologyRepository.discoverTabs(api).firstWithFlow { data ->
                state.value = state.value?.copy(searchEntrances = data.data?.tabs)
            }
        }

        // Greeting
        launch {
            val result = RepositoryExecutor.execute(SummaryApi::class.java) {
                val calendar = Calendar.getInstance()
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val minute = calendar.get(Calendar.MINUTE)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // Calendar.MONTH is zero-based, so January is sent as 0.
                val month = calendar.get(Calendar.MONTH)
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                it.getGreeting(hour, minute, day, month, dayOfWeek)
            }
            result.error.checkError()
            val greeting = result.data
            state.value = state.value?.copy(greeting = greeting)
        }
    }

    fun reset() {
        // A reset that arrives while one is still refreshing is ignored.
        if (refreshing.value == true) {
            return
        }
        refreshing.value = true
        // Paging is cleared before refresh(false), so the first page is requested and appended to
        // an empty list.
        nextCursor = null
        state.value = state.value?.copy(
            sectionCards = emptyList()
        )
        noMore = false
        loadInitial()
        refresh(false)
    }

    fun resumeIfNeeded() {
        if (needsReload) {
            needsReload = false
            // Only the greeting and tabs reload; section cards keep their current pages.
            loadGreeting()
        }
    }
}
