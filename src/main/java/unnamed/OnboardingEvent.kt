package unnamed

import pdb.app.network.bean.Error

/**
 * One-shot events of the onboarding flow for its activity.
 */
sealed interface OnboardingEvent

object Done : OnboardingEvent

object Loading : OnboardingEvent

/**
 * The entered birth date makes the user under age: confirm it.
 */
data class AgeConfirm(val year: Int, val month: Int) : OnboardingEvent

/**
 * The server ended the session; login again with the error's code.
 */
data class LoginByAuth(val payload: Error) : OnboardingEvent

/**
 * The bubble message was refused.
 */
data class BubbleBad(val message: String? = null) : OnboardingEvent

/**
 * The bubble message was sent.
 */
object HappyBubble : OnboardingEvent
