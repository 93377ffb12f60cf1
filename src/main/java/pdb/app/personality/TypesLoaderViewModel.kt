package pdb.app.personality

import unnamed.Logger3
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pdb.app.personality.api.Types
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.PersonalityApi

/**
 * Loads the personality type systems (MBTI, Enneagram ...) once, for the screens that list or
 * filter by type.
 */
class TypesLoaderViewModel : ViewModel() {

    private val typesData = MutableLiveData<List<Types>>()

    /** The type systems a picker shows, narrowed by its search. */
    data class TypesResult(val types: List<Types>, val query: String = "")

    private val resultData = MutableLiveData<TypesResult>()

    private var query = ""

    private var loaded = false

    /** The type systems; empty until loaded. A failed load is tried again on the next call. */
    fun types(): LiveData<List<Types>> {
        if (!loaded) load()
        return typesData
    }

    private fun load() {
        loaded = true
        viewModelScope.launch {
            runCatching { ApiProvider.retrofit().create(PersonalityApi::class.java).getTypes() }
                .onSuccess { result ->
                    val types = result.data.result
                    if (result.error.code.isEmpty() && types != null) {
                        typesData.value = types
                        publish()
                    } else {
                        loaded = false
                    }
                }
                .onFailure {
                    loaded = false
                    Logger3.error("TypesLoader", it)
                }
        }
    }

    /** The types for a picker, after [search]. */
    fun typesResult(): LiveData<TypesResult> {
        if (!loaded) load()
        return resultData
    }

    /**
     * Narrows the picker to the types whose name contains [text] (any case). [temporary] is set
     * while the user is still typing; the result is the same.
     */
    fun search(text: String, temporary: Boolean) {
        query = text.trim()
        if (!loaded) load() else publish()
    }

    /** Loads the types again after a failure. */
    fun retry() {
        if (typesData.value.isNullOrEmpty()) load() else publish()
    }

    private fun publish() {
        val all = typesData.value ?: return
        if (query.isEmpty()) {
            resultData.value = TypesResult(all)
            return
        }
        val found = all.mapNotNull { group ->
            val matches = group.types.filter { it.personality.contains(query, ignoreCase = true) }
            if (matches.isEmpty()) null else group.copy(types = matches, isByLocalQuery = true)
        }
        resultData.value = TypesResult(found, query)
    }
}
