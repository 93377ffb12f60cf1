package pdb.app.search.result

import pdb.app.repo.Personality

class PersonalitySelectHandler(
    private val view: SearchStarterView
) : Function1<Personality, Unit> {
    override fun invoke(personality: Personality) {
        // Passes the tapped entry's personality field on to view.onTypeSelected. Does nothing
        // while that callback is null.
        view.onTypeSelected?.invoke(personality.personality)
    }
}
