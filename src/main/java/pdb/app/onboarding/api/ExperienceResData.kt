package pdb.app.onboarding.api

import androidx.annotation.Keep

/**
 * Answer to the submitted app-experience level; nothing of it is read.
 */
@Keep
class ExperienceResData
