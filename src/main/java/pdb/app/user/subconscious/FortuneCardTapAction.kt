package pdb.app.user.subconscious

/** The main page's ask button: asks the typed question. */
internal class FortuneCardTapAction(private val activity: SubconsciousActivity) : (String) -> Unit {

    override fun invoke(question: String) {
        activity.getViewModel().askQuestion(question)
    }
}
