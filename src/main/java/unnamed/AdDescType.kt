package unnamed

/** What the description line of a native ad cell shows: a personality type or an activity time. */
enum class AdDescType {
    MBTI,
    ACTIVE
}
