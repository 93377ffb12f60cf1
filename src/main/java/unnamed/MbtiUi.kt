package unnamed

import pdb.app.repo.Personality

/** An MBTI type as the onboarding lists it: the personality itself. */
typealias MbtiUi = Personality
