/*
 * An enum of two values, Start and PickLanguages, with ordinals 0 and 1.
 */
package unnamed

enum class AppExperienceStep {
    Start,
    PickLanguages,
}
