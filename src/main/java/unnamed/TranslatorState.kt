/*
 * Translation output, load status and selected language, starting with empty result and code "en".
 */
package unnamed

import lab.dooze.translator.LangCode

data class TranslatorState(
    val result: String = "",
    val state: LoadState = LoadState.NONE,
    val langCode: String = "en",
    val langName: String? = null,
    val languages: List<LangCode> = emptyList(),
)
