/*
 * True only when mineRaw is true and commentsRaw is false or null.
 */
package pdb.app.user.irl.editor

internal object ExclusiveFlagPredicate : (Boolean?, Boolean?) -> Boolean {
    override fun invoke(mineRaw: Boolean?, commentsRaw: Boolean?): Boolean {
        return mineRaw == true && (commentsRaw != true)
    }
}
