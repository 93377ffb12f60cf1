package unnamed

/** The photo story made during onboarding was saved. */
class OnBoardingPhotoChangedEvent : BusEvent
