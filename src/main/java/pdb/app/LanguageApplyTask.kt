/*
 * Coroutine body that applies the current language to ImManager; LanguageInitTask runs it on
 * Dispatchers.Default.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope

import unnamed.ImManager

class LanguageApplyTask: suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ImManager.applyLanguage()
    }

}
