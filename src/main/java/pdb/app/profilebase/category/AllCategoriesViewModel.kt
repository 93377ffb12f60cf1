/*
 * Keeps the list of recommended category groups for the screen and publishes it through a state
 * flow. On creation it reads a cached JSON copy and shows it at once, then fetches the list from
 * the network. The fresh list replaces the cached one only when a field-by-field comparison finds
 * a difference. The network result is then written back to the cache. Each group is flattened into
 * one header item followed by its categories.
 */
package pdb.app.profilebase.category

import android.os.SystemClock
import androidx.lifecycle.launch
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.repo.category.AllRecommendCategoriesItem
import unnamed.AppLogger
import unnamed.CategoryApi
import unnamed.CategoryHeader
import unnamed.GsonProvider
import unnamed.LoadState
import unnamed.ResultState
import unnamed.ResultStates
import unnamed.ServiceFactory
import unnamed.areListsEqualBy
import unnamed.hasError
import com.google.gson.reflect.TypeToken

private const val TAG = "AllCategoriesViewModel"

class AllCategoriesViewModel : UserViewModel() {
  private val repository by lazy {
    ServiceFactory.retrofit().create(CategoryApi::class.java)
  }

  /**
   * The list mixes CategoryHeader items and category items, so observers must check each element's
   * type.
   */
  private val mutableState = MutableStateFlow(ResultState<List<Any>>())
  val state: StateFlow<ResultState<List<Any>>> = mutableState

  init {
    // Loading starts as soon as the view model is created, so callers do not need to trigger the
    // first load.
    loadCategories()
  }

  /**
   * Returns null when there is no cache entry or reading it fails. withLRU chooses between the
   * in-memory LRU cache and a file in the cache directory for the given type.
   */
  private suspend fun loadFromCache(withLRU: Boolean, type: Cache.Type, filename: String): List<AllRecommendCategoriesItem>? {
    try {
      val uptime = SystemClock.uptimeMillis()

      val json = (if (withLRU) {
        Cache.getLruCache(type).get(filename)
      } else {
        File(Cache.getCacheDir2(type), filename).takeIf { it.exists() }?.let {
          it.inputStream().use { stream ->
            String(stream.readBytes(), Charsets.UTF_8)
          }
        }
      })
      val objectType = object : TypeToken<List<AllRecommendCategoriesItem>>() {}
      // A missing entry returns null here, before Gson tries to parse it.
      val obj = GsonProvider.gson().fromJson<List<AllRecommendCategoriesItem>>(json ?: return null, objectType.type)

      AppLogger.debug("Cache") {
        "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - uptime}, obj = $obj"
      }

      return obj
    } catch (e: Throwable) {
      // Any failure, including malformed JSON, is logged and treated as a cache miss.
      AppLogger.error("Cache", e)
      return null
    }
  }

  fun loadCategories() {
    launch {
      try {
        val cacheInfo = "AllRecommendCategories" to Cache.Type.RESPONSE

        // Loading is set before the cache is read, so a cache hit moves the state straight from
        // loading to success.
        ResultStates.setLoading(mutableState)

        val cache = withContext(Dispatchers.IO) {
          loadFromCache(true, cacheInfo.second, cacheInfo.first)
        }

        if (cache != null) {
          // Shows the cached list right away while the network call is still running.
          ResultStates.setSuccess(mutableState, cache.toDisplayItems())
        }

        val result = repository.getAllRecommendCategories()

        if (result.error.hasError()) {
          ResultStates.setError(mutableState)
          // The early return skips the cache write, so a failed fetch leaves the stored copy
          // untouched.
          return@launch
        } else {
          // Only refresh the list when the network data differs from the cached data
          if (!cache.areListsEqualBy(result.data.result) { from, to ->
              from.name == to.name && from.categories.areListsEqualBy(to.categories) { catFrom, catTo ->
                catFrom.id == catTo.id &&
                    catFrom.name == catTo.name &&
                    catFrom.imageURL == catTo.imageURL &&
                    catFrom.catIconUrl == catTo.catIconUrl
              }
            }) {
            ResultStates.setSuccess(mutableState, result.data.result.orEmpty().toDisplayItems())
          } else {
            if (cache.isNullOrEmpty()) {
              // This branch runs when the lists compare equal. The state becomes EMPTY only if
              // there was no cached data; otherwise the cached list already on screen stays.
              mutableState.value = ResultState(state = LoadState.EMPTY)
            }
          }
        }

        // The cache is written even when the data has not changed.
        Cache.storeToCache(result.data.result.orEmpty(), cacheInfo.second, cacheInfo.first, true)
      } catch (e: Throwable) {
        // Errors are only logged, so the state keeps whatever value it last had.
        AppLogger.error(TAG, e)
      }
    }
  }

  // Flattens the groups into a header item followed by that group's categories
  private fun List<AllRecommendCategoriesItem>.toDisplayItems(): List<Any> {
    val result = arrayListOf<Any>()
    forEachIndexed { index, categoriesItem ->
      result.addAll(ArrayList<Any>().apply {
        // Only headers after the first get a spacing of 16. For groups A and B the result is
        // [Header(A, null), A's categories, Header(B, 16), B's categories].
        add(CategoryHeader(categoriesItem.name, 16.takeIf { index > 0 }))
        addAll(categoriesItem.categories)
      })
    }
    return result
  }
}
