package unnamed

import pdb.app.repo.paperplane.PaperPlane

/** The paper plane a chat started from, once loaded. */
data class PaperPlaneState(val paperPlane: PaperPlane? = null)
