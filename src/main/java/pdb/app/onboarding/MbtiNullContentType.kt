/*
 * Gives every item the same null content type.
 */
package pdb.app.onboarding

internal object MbtiNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
