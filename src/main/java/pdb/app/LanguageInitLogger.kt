/*
 * Builds the debug message with the language-apply time in milliseconds.
 */
package pdb.app

class LanguageInitLogger(private val l: Long) :
    () -> String {
    override fun invoke(): String {
        return "applyLanguage cost $l"
    }
}
