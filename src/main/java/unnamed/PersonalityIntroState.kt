package unnamed

import pdb.app.onboarding.api.PersonalityIntroData

data class PersonalityIntroState(val personalityIntroData: PersonalityIntroData? = null) : UiState
