/*
 * Finishes the hosting activity only for true; false and null are ignored.
 */
package pdb.app.user

class FinishActivityObserver(private val fragment: UserProfileFragment) :
    (Boolean?) -> Unit {

    override fun invoke(shouldFinish: Boolean?) {
        if (shouldFinish == true) {
            fragment.activity?.finish()
        }
    }
}
