/*
 * Every item gets a null content type, so all cells share one type.
 */
package pdb.app.onboarding

internal object SubcategoryNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
