/*
 * Holds the state of a category screen: category info, a paged subcategory list and a paged item
 * list, each published as a read-only StateFlow over a private MutableStateFlow. loadCategory
 * fills the category state and starts watching pager.state, whose events edit entries of pageList
 * in place and re-emit pageState. Both paging methods keep their cursor between calls and gather
 * results into their own list. changeSort clears the subcategory cursor, list and pageController,
 * so the next pagedSubcategories call starts from the first page in the new order.
 */
package pdb.app.profilebase.category

import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.mergeInto
import pdb.app.profilebase.onlines.HappyBubbleViewModel
import pdb.app.repo.category.BasicCategoryInfo
import pdb.app.repo.profile.ProfileItem
import unnamed.AdFiller
import unnamed.AdManager
import unnamed.defaultAdSlots
import unnamed.ApiProvider
import unnamed.CategoryApi
import unnamed.LoadState
import unnamed.ProfileBlurAdViewModel
import unnamed.ResultItem
import unnamed.ResultState
import unnamed.StringIds
import unnamed.applyPaging
import unnamed.fetchCategory
import unnamed.isLocalI18nEnabled
import unnamed.pagedItemFlow
import unnamed.pagedSubcategoryFlow
import unnamed.setLocalI18nEnabled

class CategoryViewModel : HappyBubbleViewModel() {

    private val api by lazy {
        ApiProvider.retrofit().create(CategoryApi::class.java)
    }
    private val itemList = arrayListOf<ResultItem>()
    private var itemCursor: String? = null
    /**
     * Starts as a generated value until changeSort replaces it; it is read each time
     * pagedSubcategories builds its flow.
     */
    private var sortOrder = StringIds.generate(4)
    private val pageList = arrayListOf<ResultItem>()
    private var pageCursor: String? = null
    val pager = ProfileBlurAdViewModel(viewModelScope)
    /**
     * pageController runs fill over pageList after every merge and is reset by changeSort.
     */
    private val pageController = AdFiller(interval = 6, adSource = defaultAdSlots())

    private val categoryState = MutableStateFlow(ResultState<BasicCategoryInfo>())
    val categoryFlow: StateFlow<ResultState<BasicCategoryInfo>> = categoryState

    private val itemState = MutableStateFlow(ResultState<List<ResultItem>>())
    val itemFlow: StateFlow<ResultState<List<ResultItem>>> = itemState

    private val pageState = MutableStateFlow(ResultState<List<ResultItem>>())
    val pageFlow: StateFlow<ResultState<List<ResultItem>>> = pageState

    fun updateInfoFlag(translationOn: Boolean) {
        setLocalI18nEnabled(translationOn)
        // If no category has loaded yet, only the stored flag changes; the next loadCategory
        // result picks it up through isLocalI18nEnabled.
        val old = categoryState.value.result ?: return
        categoryState.value = categoryState.value.copy(
            result = old.copy(translationOn = translationOn)
        )
    }

    fun loadCategory(id: String) {
        // Load category info.
        launch {
            // Every emitted state has its translationOn overwritten with the stored local flag, so
            // a toggle made before or during loading is kept.
            fetchCategory(api, id)
                .onEach { state ->
                    categoryState.value = state.copy(result = state.result?.copy(
                        translationOn = isLocalI18nEnabled()
                    ))
                }
                .collect()
        }
        // Unblur the matching profiles when the pager reports an unblur event.
        launch {
            // filterNotNull skips empty states, and collectLatest cancels work on an older event
            // when a newer one arrives.
            pager.state
                .filterNotNull()
                .collectLatest { event ->
                    val targets = pageList.filter { item ->
                        if (event.unblurAll && (item as? ProfileItem)?.isPersonalityTypeBlurred == true) {
                            true
                        } else {
                            item is ProfileItem && item.id() == event.profile?.id()
                        }
                    }
                    if (targets.isNotEmpty()) {
                        targets.forEach { (it as ProfileItem).isPersonalityTypeBlurred = false }
                        pageState.update {
                            // The items were changed in place, so a list copy alone would be equal
                            // to the old value and StateFlow would not emit; the current time as
                            // third argument makes the new value differ.
                            it.copy(it.result?.toList(), LoadState.RESET, System.currentTimeMillis())
                        }
                    }
                }
        }
    }

    fun pagedSubcategories(id: String): Flow<PagingState> {
        // pageCursor is read once when the flow is built, so each call continues from the cursor
        // saved by the previous emission.
        return pagedSubcategoryFlow(api, id, sortOrder, pageCursor).map {
            // "CURSOR_NOT_SET" keeps the previous cursor.
            if (it.cursor != null) {
                if (it.cursor != "CURSOR_NOT_SET") {
                    // Only a non-null cursor other than the marker is saved, so a null cursor also
                    // keeps the previous one.
                    pageCursor = it.cursor
                }
            }
            val loadState = it.mergeInto(pageList)
            pageController.fill(pageList)
            // toList publishes a snapshot, so later merges into pageList do not alter a value
            // already emitted.
            pageState.value = ResultState(pageList.toList(), loadState)
            return@map it.copy(loadState = loadState)
        }
    }

    fun pagedItems(id: String): Flow<PagingState> {
        return pagedItemFlow(api, id, itemCursor).map {
            // "CURSOR_NOT_SET" keeps the previous cursor.
            if (it.cursor != null) {
                if (it.cursor != "CURSOR_NOT_SET") {
                    itemCursor = it.cursor
                }
            }
            return@map itemState.applyPaging(it, itemList)
        }
    }

    /**
     * No new pageState is published here; the old list stays visible until the next
     * pagedSubcategories emission.
     */
    fun changeSort(sort: String) {
        pageController.reset()
        sortOrder = sort
        pageCursor = null
        pageList.clear()
    }
}
