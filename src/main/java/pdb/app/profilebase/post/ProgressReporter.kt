/*
 * Forwards upload progress values for one id to postProgressStatic.
 */
package pdb.app.profilebase.post

class ProgressReporter(
    private val model: PostResourceViewModel<*>, private val id: String
) : (Double) -> Unit {
    override fun invoke(progress: Double) {
        model.postProgressStatic(id, progress)
    }
}
