/*
 * Picks a translated text for the user's language from a map of translations and keeps a per-user
 * switch for local translation. The switch lives in Prefs under a key holding the current user id
 * and defaults to on. A StateFlow and a Compose state mirror it, and each is seeded lazily from
 * Prefs.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.common.UserContext

/**
 * Returns null when detectedLanguage equals lang, otherwise the entry for lang; e.g.
 * detectedLanguage "en" with lang "fr" returns map["fr"], or null if that key is missing.
 */
fun Map<String, String>.getTranslation(lang:String=AppUtils.getLanguageCode()):String? {
    return if(get("detectedLanguage") != lang) get(lang) else null
}

fun Map<String, String>.getTranslationIfEnabled(lang:String=AppUtils.getLanguageCode()):String? {
    if(!isLocalI18nEnabled()) return null
    return if(get("detectedLanguage") != lang) get(lang) else null
}

fun isLocalI18nEnabled() = Prefs.getBoolean("isLocalI18nEnable${UserContext.getCurrentUserId()}",true)

private val localI18nFlow by lazy { MutableStateFlow(isLocalI18nEnabled()) }
@JvmName("localI18nFlowOf")
fun getLocalI18nFlow() = localI18nFlow
private val localI18nEnabledState = lazy { mutableStateOf(isLocalI18nEnabled()) }
fun getLocalI18nEnabledState() = localI18nEnabledState.value
/**
 * Writes the Compose state, the flow and Prefs, so all three hold the same value afterwards.
 */
fun setLocalI18nEnabled(enabled:Boolean){
    localI18nEnabledState.value.value = enabled
    localI18nFlow.value = enabled
    Prefs.putBoolean("isLocalI18nEnable${UserContext.getCurrentUserId()}",enabled)
}

/** The same helpers, as callers that name them through I18nUtil reach them. */
object I18nUtil {
    val localI18nFlow: MutableStateFlow<Boolean> get() = getLocalI18nFlow()
    fun getTranslation(map: Map<String, String>): String? = map.getTranslation()
    fun getTranslationIfEnabled(map: Map<String, String>): String? = map.getTranslationIfEnabled()
    fun isLocalI18nEnabled(): Boolean = unnamed.isLocalI18nEnabled()
    fun setLocalI18nEnabled(enabled: Boolean) = unnamed.setLocalI18nEnabled(enabled)
}
