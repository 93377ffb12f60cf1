package unnamed

import pdb.app.repo.pdbpage.PDBPageStatus

/** A page exists once the server gave it an id; the status of a user without a page has none. */
val PDBPageStatus.isActivated: Boolean
    get() = pdbPageID.isNotEmpty()
