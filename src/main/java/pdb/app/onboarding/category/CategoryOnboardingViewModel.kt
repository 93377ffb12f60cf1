/*
 * Loads the onboarding interest categories and exposes them to the UI as a state flow. Each load
 * first marks the state as loading. It then reads a cached JSON copy on the IO dispatcher, so
 * stored categories can show before the network answers. Next it fetches from the API, publishes
 * that list as a success and writes it back to the cache. A failure in the fetch, the error check
 * or the cache write sets the load state to error and leaves any categories already shown. Every
 * state change goes through one helper that replaces the whole UiState value.
 */
package pdb.app.onboarding.category

import android.os.SystemClock
import java.io.File
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.network.ResultCursor
import pdb.app.onboarding.api.OnboardingCategory
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import unnamed.ApiService
import unnamed.AppLogger
import unnamed.ChangeTracker
import unnamed.DispatcherProvider
import unnamed.ErrorHandler
import unnamed.JsonParser
import unnamed.LoadState
import unnamed.ServiceFactory
import com.google.gson.reflect.TypeToken
import unnamed.withValue

class CategoryOnboardingViewModel : UserViewModel() {

    /**
     * Both fields start from ChangeTracker.createEmptyState() and change only through their update
     * call, so copy can replace one field and carry the other over.
     */
    data class UiState(
        val categories: ChangeTracker<List<OnboardingCategory>> = ChangeTracker.createEmptyState(),
        val loadState: ChangeTracker<LoadState> = ChangeTracker.createEmptyState()
    )

    private val apiService: ApiService by lazy { ServiceFactory.instance.getRetrofit().create(ApiService::class.java) }

    private val mutableUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState>
        get() = mutableUiState

    /**
     * Starts loading as soon as the view model is created, so collectors of uiState get the result
     * without asking for it. It comes after mutableUiState, which loadCategories may update at once.
     */
    init {
        loadCategories()
    }

    /**
     * Runs update with the current UiState as receiver and stores what it returns, so callers
     * write copy(...) naming only the fields they change.
     */
    private fun emitUpdate(update: UiState.() -> UiState) {
        mutableUiState.value = mutableUiState.value.update()
    }

    fun loadCategories() {
        launch {
            emitUpdate { copy(loadState = loadState.update(LoadState.LOADING)) }
            try {
                withContext(DispatcherProvider.io()) {
                    // Passing true takes the LRU path; the key must match the one given to
                    // storeToCache below, or the stored list is never read back.
                    cacheLoad(true, Cache.Type.RESPONSE, "InterestsCategories")
                }?.let {
                    emitUpdate { copy(
                        categories = categories.update(it),
                        loadState = loadState.update(LoadState.SUCCESS)
                    ) }
                }
                val cursor: ResultCursor<List<OnboardingCategory>> = apiService.getInterestCategories()
                ErrorHandler.checkError(cursor.error)
                // A null result becomes an empty list, which is then both shown and cached.
                val cs: List<OnboardingCategory> = cursor.data.result ?: listOf()
                emitUpdate { copy(categories = categories.update(cs), loadState = loadState.update(LoadState.SUCCESS)) }
                // This runs after the fresh list is emitted, so if the write throws, the catch
                // sets the error state while the new list stays shown.
                Cache.storeToCache(cs, Cache.Type.RESPONSE, "InterestsCategories")
            } catch (e: Throwable) {
                ErrorHandler.handle(e)
                emitUpdate { copy(loadState = loadState.update(LoadState.ERROR)) }
            }
        }
    }

    // Reads the cached JSON for the given file and parses it; returns null on a miss or on any failure.
    private suspend fun cacheLoad(withLRU: Boolean, type: Cache.Type, filename: String): List<OnboardingCategory>? {
        val loadStart = SystemClock.uptimeMillis()
        val content = try { if (withLRU) {
            Cache.getLruCache(type).get(filename)
        } else {
            // getCacheDir2 is reached through with(Cache), so it resolves in Cache's scope; this
            // path reads the whole file as UTF-8.
            val file = with(Cache) { File(type.getCacheDir2(), filename) }
            if (!file.exists()) {
                null
            } else {
                file.inputStream().use { input -> input.readBytes().toString(Charsets.UTF_8) }
            }
        } } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            return null
        }
        return try {
            val gson = JsonParser.getGson()
            // This return leaves cacheLoad directly, so a cache miss skips parsing and the debug
            // log.
            if (content == null) {
                return null
            }
            // The anonymous TypeToken subclass keeps the full List<OnboardingCategory> type at
            // runtime, which Gson needs to build the list elements.
            val obj = gson.fromJson<List<OnboardingCategory>?>(
                content, object : TypeToken<List<OnboardingCategory>>() {}.type
            )
            AppLogger.debug("Cache") { "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - loadStart}, obj = $obj" }
            obj
        } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            null
        }
    }
}
