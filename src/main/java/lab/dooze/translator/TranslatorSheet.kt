/*
 * Shows a bottom sheet that translates a piece of text and lets the user pick another target
 * language. showSheet stores the text under the "content" argument and shows the sheet on the top
 * FragmentActivity, and onViewCreated then starts a translation and a language-list load. Both run
 * in coroutines and write their results into the state LiveData by copying its current value, and
 * the Compose screen redraws from it. Screen callbacks retry, switch the language and translate
 * again, copy the text and close, or just close.
 */
package lab.dooze.translator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.ActivityTracker
import unnamed.LoadState
import unnamed.getAppLanguage
import unnamed.loadLanguageList
import unnamed.translateText
import unnamed.TranslatorSheetScreen
import unnamed.TranslatorState
import unnamed.copyToClipboard
import unnamed.launchInLifecycle

class TranslatorSheet : BaseBottomSheetDialogFragment() {
    /**
     * Every update goes through state.value?.copy, so translate and loadLanguages each change only
     * their own fields. It starts non-null so those copies take effect.
     */
    private val state = MutableLiveData(TranslatorState())
    /**
     * Null until the user picks a language; retry then falls back to the app language, then "en".
     */
    private var languageCode: String? = null

    companion object {
        fun showSheet(text: String) {
            // Does nothing when no activity is tracked or the top one is not a FragmentActivity.
            val top = ActivityTracker.topActivity() ?: return
            if (top is FragmentActivity) {
                val dialog = TranslatorSheet().apply {
                    arguments = Bundle().apply {
                        putString("content", text)
                    }
                }
                dialog.show(top.supportFragmentManager, "TranslatorSheet")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val uiState by state.observeAsState()

                uiState?.let {
                    TranslatorSheetScreen(
                        result = it.result,
                        langName = it.langName,
                        languages = it.languages,
                        state = it.state,
                        onRequestRetry = {
                            translate(languageCode ?: getAppLanguage(requireContext()) ?: "en")
                        },
                        onRequestChangeTargetLang = { code, name ->
                            languageCode = code
                            state.value = state.value?.copy(
                                langCode = code,
                                langName = name
                            )
                            translate(code)
                        },
                        onRequestTranslateByOther = {
                            requireContext().copyToClipboard(requireArguments().getString("content")!!)
                            dismissAllowingStateLoss()
                        },
                        onRequestClose = {
                            dismissAllowingStateLoss()
                        })
                }
            }
        }
    }

    override fun setBottomPadding(value: Int) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls launch coroutines, so the language list may arrive before or after the
        // translation.
        translate()
        loadLanguages()
    }

    private fun translate(lang: String = getAppLanguage(requireContext()) ?: "en") {
        // Set before launching so the screen shows loading at once, including on retry or a
        // language change.
        state.value = state.value?.copy(state = LoadState.LOADING)
        launchInLifecycle {
            val text = requireArguments().getString("content")
            // Missing or empty text ends in EMPTY without calling translateText.
            if (text.isNullOrEmpty()) {
                state.value = state.value?.copy(state = LoadState.EMPTY)
                return@launchInLifecycle
            }
            // Any exception thrown by translateText becomes a failed Result, shown as ERROR.
            val result = text.runCatching { translateText(text, lang) }

            if (result.isFailure) {
                state.value = state.value?.copy(state = LoadState.ERROR)
            }

            if (result.isSuccess) {
                // The first component becomes the displayed language name and the second, via
                // toString, the translated text.
                val (name, string) = result.getOrThrow()

                state.value = state.value?.copy(
                    state = LoadState.SUCCESS,
                    result = string.toString(),
                    langName = name
                )
            }
        }
    }


    private fun loadLanguages() {
        launchInLifecycle {
            // The app language code, or "en" when none is found, is passed to loadLanguageList.
            val codes = loadLanguageList(getAppLanguage(requireContext()) ?: "en")

            state.value = state.value?.copy(
                languages = codes
            )
        }
    }

}
