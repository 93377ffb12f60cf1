package unnamed

import pdb.app.repo.award.Award
import pdb.app.repo.user.User

/** An award a user received, and who gave it. */
data class ReceivedAward(val award: Award, val user: User)
