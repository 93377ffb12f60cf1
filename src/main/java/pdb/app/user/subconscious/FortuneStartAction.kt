package pdb.app.user.subconscious

/** The main page's back arrow: leaves the subconscious screen. */
internal class FortuneStartAction(private val activity: SubconsciousActivity) : () -> Unit {

    override fun invoke() {
        activity.finish()
    }
}
