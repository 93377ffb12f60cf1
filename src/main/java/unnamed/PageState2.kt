package unnamed

/**
 * The state of one page of the onboarding flow.
 */
interface PageState2
