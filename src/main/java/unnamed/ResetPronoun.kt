package unnamed

import pdb.app.base.wigets.PronounTextView

/** Clears the pronoun a recycled row may still show. */
fun PronounTextView.resetPronoun() = setPronounText(null, null)
