package unnamed

/**
 * State of one onboarding page; the page composables switch on its type.
 */
interface UiState
