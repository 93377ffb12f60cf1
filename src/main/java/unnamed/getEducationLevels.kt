package unnamed

import pdb.app.common.UserContext
import pdb.app.network.EducationLevel

/** The degree levels the signed-in user can pick, from their configs (none before the configs load). */
fun getEducationLevels(): List<EducationLevel> =
    UserContext.getOrRestoreContext().userConfigState.value.userInstitutionConfig?.educationLevels.orEmpty()
