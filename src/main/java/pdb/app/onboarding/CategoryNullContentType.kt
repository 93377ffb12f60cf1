/*
 * Returns null for every item, so all cells share one content type.
 */
package pdb.app.onboarding

internal object CategoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
